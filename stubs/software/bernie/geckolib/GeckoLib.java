// Stand-in for GeckoLib's software.bernie.geckolib.GeckoLib: only the members this mod calls, worked out from its callers.
package software.bernie.geckolib;

public class GeckoLib {
    /** Nothing to start: models and animations are loaded on first use. */
    public static void initialize() {
    }
}
