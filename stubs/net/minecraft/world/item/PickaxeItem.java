// Stand-in for Minecraft's net.minecraft.world.item.PickaxeItem: the right tool for the blocks in the mineable/pickaxe tag.
package net.minecraft.world.item;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class PickaxeItem extends Item {
    private final float speed;

    public PickaxeItem(float speed, Properties properties) {
        super(properties);
        this.speed = speed;
    }

    @Override
    public float getDestroySpeed(ItemStack stack, BlockState state) {
        return BlockTags.isMineableWithPickaxe(state.m_60734_()) ? speed : 1.0F;
    }

    @Override
    public boolean isCorrectToolForDrops(BlockState state) {
        // Ignores tier, so any pickaxe counts; the game also requires the pickaxe's tier to be
        // high enough.
        return BlockTags.isMineableWithPickaxe(state.m_60734_());
    }
}
