// Stand-in for Forge's net.minecraftforge.api.distmarker.Dist: only the members this mod calls, worked out from its callers.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER;
}
