// Stand-in for Minecraft's net.minecraft.world.item.BlockItem: places its block as the game does (context, placement state, room, entity check, setBlock, setPlacedBy, sound, use up).
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Properties properties) {
        super(properties);
        this.block = block;
        registerBlockItem(block, this);
    }

    public Block m_40614_() {
        return block;
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockPlaceContext placeContext = m_7732_(context);
        if (placeContext == null) return InteractionResult.FAIL;
        BlockState state = m_5965_(placeContext);
        if (state == null) return InteractionResult.FAIL;
        if (!m_7429_(placeContext, state)) return InteractionResult.FAIL;
        BlockPos pos = placeContext.m_8083_();
        Level level = placeContext.m_43725_();
        Player player = placeContext.m_43723_();
        ItemStack stack = placeContext.m_43722_();
        BlockState placed = level.m_8055_(pos);
        // Only setPlacedBy runs here; the game also applies the stack's block-state and
        // block-entity tags and fires the placement trigger and game event.
        if (placed.m_60713_(state.m_60734_())) {
            placed.m_60734_().m_6402_(level, pos, placed, player, stack);
        }
        // Volume and pitch are fixed at 1 and 0.8; the game uses the sound type's (volume + 1) / 2
        // and its pitch times 0.8.
        level.m_5594_(player, pos, placed.m_60734_().properties().soundType().m_56777_(), SoundSource.BLOCKS, 1.0F, 0.8F);
        if (player == null || !player.m_7500_()) stack.m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    public BlockPlaceContext m_7732_(BlockPlaceContext context) {
        return context;
    }

    protected BlockState m_5965_(BlockPlaceContext context) {
        BlockState state = block.m_5573_(context);
        return state != null && m_40610_(context, state) ? state : null;
    }

    protected boolean m_6652_() {
        return true;
    }

    protected boolean m_40610_(BlockPlaceContext context, BlockState state) {
        Player player = context.m_43723_();
        CollisionContext collision = player == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(player);
        return (!m_6652_() || state.m_60710_(context.m_43725_(), context.m_8083_()))
                && context.m_43725_().m_5450_(null, state.m_60742_(context.m_43725_(), context.m_8083_(), collision)
                .m_83216_(context.m_8083_().m_123341_(), context.m_8083_().m_123342_(), context.m_8083_().m_123343_()));
    }

    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        return context.m_43725_().m_7731_(context.m_8083_(), state, 11);
    }
}
