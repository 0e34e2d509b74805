/*
 * Makes a 2-by-2 sized block item for a hatch that chooses its own placement origin.
 * HatchWallMount supplies candidate origins from the clicked position, a flag set when the clicked
 * face lies on the Y axis, and the player's facing passed through m_122424_. The first candidate
 * that passes the context check and yields a state is used. The placement check then rejects
 * states that fail m_60710_ when m_6652_ holds, and it requires the state's shape to be
 * unobstructed at the target.
 */
package hu.zennerel.item;

import hu.zennerel.util.HatchWallMount;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.CollisionGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class HorizontalHatchBlockItem extends SizedBlockItem {

    public HorizontalHatchBlockItem(Block block, Item.Properties properties) {
        super(block, properties, 2, 2);
    }

    @Nullable
    @Override
    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        boolean wall = context.m_43719_().m_122434_() == Direction.Axis.Y;
        Direction playerFacing = context.m_8125_().m_122424_();
        BlockPos clicked = context.m_8083_();
        // Try each candidate origin and take the first one that can actually be placed
        for (BlockPos origin : HatchWallMount.placementOrigins(clicked, wall, playerFacing)) {
            // The original context is reused when the origin is the clicked block. Otherwise a
            // context is rebuilt at the origin with the same clicked face.
            BlockPlaceContext candidate = origin.equals(clicked)
                    ? context
                    : BlockPlaceContext.m_43644_(context, origin, context.m_43719_());
            // A candidate must pass m_7059_ and give a non-null state from m_5965_. If no
            // candidate qualifies, null is returned and placement is cancelled.
            if (candidate.m_7059_() && m_5965_(candidate) != null) {
                return candidate;
            }
        }
        return null;
    }


    @Override
    protected boolean m_40610_(BlockPlaceContext context, BlockState state) {
        if (this.m_6652_() && !state.m_60710_(context.m_43725_(), context.m_8083_())) {
            return false;
        }
        Player player = context.m_43723_();
        // Without a player, the shape is taken with the m_82749_ context instead of a
        // player-specific one.
        CollisionContext collisionContext = player == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(player);
        VoxelShape shape = state.m_60742_(context.m_43725_(), context.m_8083_(), collisionContext);
        return isPlacementUnobstructed(context.m_43725_(), context.m_8083_(), player, shape);
    }

    public static boolean isPlacementUnobstructed(CollisionGetter level, BlockPos pos,
            @Nullable Entity placer, VoxelShape localShape) {
        // An empty shape passes without any level query. Otherwise the shape is shifted by the
        // block coordinates and tested through m_5450_ together with the placer.
        return localShape.m_83281_()
                || level.m_5450_(placer, localShape.m_83216_(pos.m_123341_(), pos.m_123342_(), pos.m_123343_()));
    }
}
