// Stand-in for Minecraft's net.minecraft.world.level.LightLayer: only the members this mod calls, worked out from its callers.
package net.minecraft.world.level;

public enum LightLayer {
    SKY, BLOCK;
}
