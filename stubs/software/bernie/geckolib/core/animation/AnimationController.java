// Stand-in for GeckoLib's software.bernie.geckolib.core.animation.AnimationController: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.animation;

import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.function.Function;

import org.slf4j.Logger;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.keyframe.event.SoundKeyframeEvent;
import software.bernie.geckolib.core.keyframe.event.data.SoundKeyframeData;
import software.bernie.geckolib.core.object.PlayState;

/**
 * Plays the animation its handler chooses. The renderer runs it once per frame with the animation
 * clock (ticks); it plays the chosen RawAnimation's stages in order and fires each sound cue as the
 * clock passes it. Bones are not posed.
 */
public class AnimationController<T extends GeoAnimatable> {
    private static final Logger LOGGER = LogUtils.getLogger();

    private final T animatable;
    private final String name;
    private final AnimationStateHandler<T> stateHandler;
    private SoundKeyframeHandler<T> soundKeyframeHandler;

    private RawAnimation currentRawAnimation;
    /** Start the raw animation from its first stage on the next frame that continues. */
    private boolean restart = true;
    private int stageIndex;
    private double stageStartTick;
    /** Ticks into the current stage reached on the previous frame. */
    private double lastStageTick;
    /** The animation now playing, null when stopped or finished. */
    private Animation currentAnimation;

    /** transitionLength: ticks to blend into a new animation; without posing there is nothing to blend. */
    public AnimationController(T animatable, String name, int transitionLength, AnimationStateHandler<T> stateHandler) {
        this.animatable = animatable;
        this.name = name;
        this.stateHandler = stateHandler;
    }

    public String getName() {
        return name;
    }

    /** Called with every sound cue the animation passes. */
    public AnimationController<T> setSoundKeyframeHandler(SoundKeyframeHandler<T> handler) {
        this.soundKeyframeHandler = handler;
        return this;
    }

    /** Chooses what to play; a different animation than the current one starts from its beginning. */
    public void setAnimation(RawAnimation rawAnimation) {
        if (rawAnimation == null || !rawAnimation.equals(currentRawAnimation)) {
            currentRawAnimation = rawAnimation;
            restart = true;
        }
    }

    /** Makes the next frame start the chosen animation from its beginning, even if it is unchanged. */
    public void forceAnimationReset() {
        restart = true;
    }

    /** The name of the animation now playing, or null. */
    public String currentAnimationName() {
        return currentAnimation == null ? null : currentAnimation.name();
    }

    /**
     * One frame: asks the handler, then advances to the clock (ticks). animations looks an animation
     * up by name in the animatable's animation file (null when the file has no such name).
     */
    public void process(double tick, Function<String, Animation> animations) {
        PlayState playState = stateHandler.handle(new AnimationState<>(this));
        if (playState == PlayState.STOP || currentRawAnimation == null || currentRawAnimation.getAnimationStages().isEmpty()) {
            currentAnimation = null;
            restart = true;
            return;
        }
        List<RawAnimation.Stage> stages = currentRawAnimation.getAnimationStages();
        if (restart) {
            restart = false;
            stageIndex = 0;
            stageStartTick = tick;
            lastStageTick = -1;
            currentAnimation = find(stages.get(0), animations);
        }
        while (currentAnimation != null) {
            RawAnimation.Stage stage = stages.get(stageIndex);
            double length = currentAnimation.length();
            double stageTick = tick - stageStartTick;
            if (stage.loopType() == RawAnimation.LoopType.LOOP && length > 0) {
                fireLooped(lastStageTick, stageTick, length);
                lastStageTick = stageTick;
                return;
            }
            fireOnce(lastStageTick, Math.min(stageTick, length));
            if (stage.loopType() != RawAnimation.LoopType.PLAY_ONCE || stageTick < length) {
                lastStageTick = stageTick;
                return;
            }
            // This stage has played out: go on to the next one, or finish.
            if (stageIndex + 1 >= stages.size()) {
                currentAnimation = null;
                return;
            }
            stageIndex++;
            stageStartTick += length;
            lastStageTick = -1;
            currentAnimation = find(stages.get(stageIndex), animations);
        }
    }

    private Animation find(RawAnimation.Stage stage, Function<String, Animation> animations) {
        Animation animation = animations.apply(stage.animationName());
        if (animation == null) {
            LOGGER.warn("Unable to find animation: {} for {}", stage.animationName(), animatable.getClass().getSimpleName());
        }
        return animation;
    }

    /** Fires the cues in (from, to]. */
    private void fireOnce(double from, double to) {
        for (SoundKeyframeData keyframe : currentAnimation.soundKeyframes()) {
            if (keyframe.getStartTick() > from && keyframe.getStartTick() <= to) fire(keyframe);
        }
    }

    /** Fires each cue whose time in any pass of the loop falls in (from, to], at most once per frame. */
    private void fireLooped(double from, double to, double length) {
        for (SoundKeyframeData keyframe : currentAnimation.soundKeyframes()) {
            double pass = Math.max(0, Math.floor((from - keyframe.getStartTick()) / length) + 1);
            if (pass * length + keyframe.getStartTick() <= to) fire(keyframe);
        }
    }

    private void fire(SoundKeyframeData keyframe) {
        if (soundKeyframeHandler != null) soundKeyframeHandler.handle(new SoundKeyframeEvent(keyframe));
    }

    @FunctionalInterface
    public interface AnimationStateHandler<A extends GeoAnimatable> {
        PlayState handle(AnimationState<A> state);
    }

    @FunctionalInterface
    public interface SoundKeyframeHandler<A extends GeoAnimatable> {
        void handle(SoundKeyframeEvent event);
    }
}
