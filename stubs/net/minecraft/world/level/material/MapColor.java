// Stand-in for Minecraft's net.minecraft.world.level.material.MapColor: a block's colour on maps.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor f_283906_ = new MapColor(0x999999);
    public static final MapColor f_283869_ = new MapColor(0x6699D8);
    public static final MapColor f_283825_ = new MapColor(0x8F7748);

    public final int col;

    public MapColor(int col) {
        this.col = col;
    }
}
