// Stand-in for Minecraft's net.minecraft.world.level.block.Block: a block type with its state definition, its item and its drops.
package net.minecraft.world.level.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.loot.BlockLoot;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_CLIENTS = 2;
    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.create(BlockState::new);
        this.defaultState = f_49792_.m_61090_();
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void m_49959_(BlockState state) {
        this.defaultState = state;
    }

    public final BlockState m_49966_() {
        return defaultState;
    }

    public StateDefinition<Block, BlockState> m_49965_() {
        return f_49792_;
    }

    public boolean isAir() {
        return false;
    }

    @Override
    public Item m_5456_() {
        return Item.byBlock(this);
    }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) {
    }

    /** Forge's explosion hook: runs while the block is still there, then clears it. */
    public void onBlockExploded(BlockState state, Level level, BlockPos pos, Explosion explosion) {
        // Forge's default hook also calls the block's wasExploded after clearing it. This stub
        // skips that call.
        level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public void m_6402_(Level level, BlockPos pos, BlockState state, net.minecraft.world.entity.LivingEntity placer, ItemStack stack) {
    }

    public BlockState m_5573_(net.minecraft.world.item.context.BlockPlaceContext context) {
        return m_49966_();
    }

    public ItemStack m_7397_(BlockGetter level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public PushReaction getPistonPushReaction(BlockState state) {
        return PushReaction.NORMAL;
    }

    public boolean canEntityDestroy(BlockState state, BlockGetter level, BlockPos pos, Entity entity) {
        // Forge's default refuses blocks tagged dragon-immune to the ender dragon and limits what
        // the wither and its skulls may break. This stub always allows it.
        return true;
    }

    public float getExplosionResistance(BlockState state, BlockGetter level, BlockPos pos, Explosion explosion) {
        return m_7325_();
    }

    /** Drops a stack at the block, recorded by the level as an item entity would be. */
    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also drops nothing when the doTileDrops game rule is off. This stub does not
        // check that rule.
        if (!level.m_5776_() && !stack.m_41619_()) {
            level.dropItem(pos, stack);
        }
    }

    /** What the block's loot table gives when it is broken with the tool (an empty stack for none). */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, BlockEntity blockEntity,
                                           Entity breaker, ItemStack tool, Explosion explosion) {
        return BlockLoot.drops(state, level, tool, explosion);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, BlockEntity blockEntity,
                                     Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            // Minecraft then calls the state's spawnAfterBreak, which gives effects such as
            // experience. This stub skips that call.
            for (ItemStack stack : getDrops(state, serverLevel, pos, blockEntity, breaker, tool, null)) {
                m_49840_(level, pos, stack);
            }
        }
    }

    public ResourceLocation id() {
        return BuiltInRegistries.f_256975_.m_7981_(this);
    }

    @Override
    public String toString() {
        return "Block{" + id() + "}";
    }
}
