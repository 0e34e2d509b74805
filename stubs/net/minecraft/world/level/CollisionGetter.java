// Stand-in for Minecraft's net.minecraft.world.level.CollisionGetter: collision queries against blocks and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public interface CollisionGetter extends BlockGetter {
    WorldBorder m_6857_();

    /** Shapes of entities that other entities collide with (none here: no boats or shulkers). */
    default List<VoxelShape> m_183134_(Entity entity, AABB box) {
        return List.of();
    }

    /** Whether no entity that blocks building overlaps the shape. */
    default boolean m_5450_(Entity except, VoxelShape shape) {
        return true;
    }

    /** Block collision boxes (in world coordinates) that overlap box, seen by entity. */
    default List<AABB> blockCollisions(Entity entity, AABB box) {
        List<AABB> result = new ArrayList<>();
        CollisionContext context = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
        int x0 = (int) Math.floor(box.f_82288_ - 1.0E-7) - 1, x1 = (int) Math.floor(box.f_82291_ + 1.0E-7) + 1;
        int y0 = (int) Math.floor(box.f_82289_ - 1.0E-7) - 1, y1 = (int) Math.floor(box.f_82292_ + 1.0E-7) + 1;
        int z0 = (int) Math.floor(box.f_82290_ - 1.0E-7) - 1, z1 = (int) Math.floor(box.f_82293_ + 1.0E-7) + 1;
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = m_8055_(pos);
                    if (state.m_60795_()) continue;
                    VoxelShape shape = state.m_60742_(this, pos, context);
                    if (shape.m_83281_()) continue;
                    for (AABB part : shape.m_83299_()) {
                        AABB placed = part.m_82338_(pos);
                        if (placed.m_82381_(box)) result.add(placed);
                    }
                }
            }
        }
        return result;
    }

    /** Whether box is free of block collisions and colliding entities. */
    default boolean m_45756_(Entity entity, AABB box) {
        // Minecraft's noCollision also fails, for a non-null entity, when the box meets the world
        // border's collision shape. This stub checks only block shapes and entity shapes.
        if (!blockCollisions(entity, box).isEmpty()) return false;
        for (VoxelShape shape : m_183134_(entity, box)) {
            if (!shape.m_83281_()) return false;
        }
        return true;
    }

}
