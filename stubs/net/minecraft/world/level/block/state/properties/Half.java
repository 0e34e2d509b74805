// Stand-in for Minecraft's net.minecraft.world.level.block.state.properties.Half: only the members this mod calls, worked out from its callers.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    TOP, BOTTOM;
}
