// Stand-in for GeckoLib's software.bernie.geckolib.core.object.PlayState: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib.core.object;

/** What an animation handler wants its controller to do this frame. */
public enum PlayState {
    CONTINUE,
    STOP
}
