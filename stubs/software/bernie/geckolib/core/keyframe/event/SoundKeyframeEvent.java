// Stand-in for GeckoLib's software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.keyframe.event;

import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;

/** Given to a controller's sound handler when a sound cue is passed. */
public class SoundKeyframeEvent {
    private final SoundKeyframeData keyframeData;

    public SoundKeyframeEvent(SoundKeyframeData keyframeData) {
        this.keyframeData = keyframeData;
    }

    public SoundKeyframeData getKeyframeData() {
        return keyframeData;
    }
}
