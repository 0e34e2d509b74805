// Stand-in for Minecraft's net.minecraft.world.level.Explosion: breaks the blocks around a point whose resistance its strength at their distance overcomes, dropping their loot, then hands each broken block to its explosion hook.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Explosion {
    private final Level level;
    private final Entity source;
    private final double x;
    private final double y;
    private final double z;
    private final float radius;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius) {
        this.level = level;
        this.source = source;
        this.x = x;
        this.y = y;
        this.z = z;
        this.radius = radius;
    }

    public float radius() {
        return radius;
    }

    public Entity source() {
        return source;
    }

    /**
     * A block at distance d from the centre breaks when the explosion's strength there,
     * radius * (1 - d / radius), is more than (resistance + 0.3) * 0.3. Returns the broken positions.
     */
    public List<BlockPos> explode() {
        List<BlockPos> broken = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos centre = BlockPos.m_274561_(x, y, z);
        // Minecraft casts many rays from the centre, each losing a randomised strength step by
        // step through blocks, and it also hurts and pushes entities. This stub does neither: it
        // judges each block once, by its distance alone.
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = centre.m_7918_(dx, dy, dz);
                    double distance = Math.sqrt(Math.pow(pos.m_123341_() + 0.5 - x, 2) + Math.pow(pos.m_123342_() + 0.5 - y, 2)
                            + Math.pow(pos.m_123343_() + 0.5 - z, 2));
                    if (distance > radius) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || !state.m_60819_().m_76178_() && state.m_60713_(Blocks.f_49990_)) continue;
                    float resistance = state.getExplosionResistance(level, pos, this);
                    if (radius * (1.0 - distance / radius) > (resistance + 0.3F) * 0.3F) broken.add(pos);
                }
            }
        }
        for (BlockPos pos : broken) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            if (level instanceof ServerLevel serverLevel) {
                for (ItemStack stack : Block.getDrops(state, serverLevel, pos, level.m_7702_(pos), source, ItemStack.f_41583_, this)) {
                    Block.m_49840_(level, pos, stack);
                }
            }
            state.m_60734_().onBlockExploded(state, level, pos, this);
        }
        return broken;
    }
}
