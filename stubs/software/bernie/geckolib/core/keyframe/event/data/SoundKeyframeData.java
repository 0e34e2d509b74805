// Stand-in for GeckoLib's software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.keyframe.event.data;

/** A sound cue of an animation: its time and the "effect" string of the animation file. */
public class SoundKeyframeData {
    private final double startTick;
    private final String sound;

    public SoundKeyframeData(double startTick, String sound) {
        this.startTick = startTick;
        this.sound = sound;
    }

    /** When the cue fires, in ticks from the start of the animation. */
    public double getStartTick() {
        return startTick;
    }

    public String getSound() {
        return sound;
    }
}
