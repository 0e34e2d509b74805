// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.Animation: one animation of an animation file, as far as a controller needs it.
package software.bernie.geckolib.core.animation;

import java.util.List;

import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;

/** An animation: its name, its length in ticks and its sound cues in time order. */
public record Animation(String name, double length, List<SoundKeyframeData> soundKeyframes) {
}
