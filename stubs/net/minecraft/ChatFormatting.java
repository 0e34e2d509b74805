// Stand-in for Minecraft's net.minecraft.ChatFormatting: only the members this mod calls, worked out from its callers.
package net.minecraft;

public enum ChatFormatting {
    /**
     * Three values only, without Minecraft's format codes or colours.
     */
    AQUA, GRAY, RED;
}
