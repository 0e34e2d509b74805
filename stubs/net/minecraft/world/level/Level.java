// Stand-in for Minecraft's net.minecraft.world.level.Level: a dimension that keeps block states, fluids and block entities by chunk, runs block updates, neighbour updates, scheduled ticks and block entity tickers, and records sounds, drops and particles for the host to print.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.m_135785_(ResourceKey.createRegistryKey(
            new net.minecraft.resources.ResourceLocation("minecraft", "dimension")),
            new net.minecraft.resources.ResourceLocation("minecraft", "overworld"));
    private static final int MIN_Y = -64;
    private static final int HEIGHT = 384;
    private static final int MAX_UPDATE_DEPTH = 512;

    /** Whether this is a client's copy. */
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;
    protected final Map<Long, LevelChunk> chunks = new HashMap<>();
    protected final RandomSource random = RandomSource.m_216335_(0L);
    private final WorldBorder border = new WorldBorder();
    private final net.minecraft.world.level.chunk.ChunkSource chunkSource = new net.minecraft.world.level.chunk.ChunkSource(this);
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<ScheduledTick, Long> scheduledTicks = new LinkedHashMap<>();
    protected long gameTime;
    private int updateDepth;

    /** What happened that a player would see or hear; the host prints and clears these. */
    public record Played(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public record Dropped(BlockPos pos, ItemStack stack) {
    }

    public final List<Played> sounds = new ArrayList<>();
    public final List<Dropped> drops = new ArrayList<>();
    public int particles;

    private record ScheduledTick(BlockPos pos, Object type) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ----- chunks -----

    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(chunkKey(chunkX, chunkZ), key -> new LevelChunk(this, chunkX, chunkZ));
    }

    public LevelChunk chunkAt(int chunkX, int chunkZ) {
        return chunks.get(chunkKey(chunkX, chunkZ));
    }

    public Collection<LevelChunk> loadedChunks() {
        return chunks.values();
    }

    private static long chunkKey(int chunkX, int chunkZ) {
        return ((long) chunkX << 32) | (chunkZ & 0xFFFFFFFFL);
    }

    private LevelChunk chunkOf(BlockPos pos) {
        return chunks.get(chunkKey(pos.m_123341_() >> 4, pos.m_123343_() >> 4));
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return chunkOf(pos) != null;
    }

    @Override
    public int m_141928_() {
        return HEIGHT;
    }

    @Override
    public int m_141937_() {
        return MIN_Y;
    }

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public WorldBorder m_6857_() {
        return border;
    }

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public abstract MinecraftServer m_7654_();

    public net.minecraft.world.level.chunk.ChunkSource m_7726_() {
        return chunkSource;
    }

    // ----- reading -----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = chunkOf(pos);
        if (chunk == null || m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        return chunk.m_8055_(pos);
    }

    @Override
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = chunkOf(pos);
        return chunk == null ? null : chunk.blockEntity(pos);
    }

    public int m_6924_(Heightmap.Types type, int x, int z) {
        LevelChunk chunk = chunks.get(chunkKey(x >> 4, z >> 4));
        return chunk == null ? m_141937_() : chunk.m_6005_(type).m_158368_(x & 15, z & 15);
    }

    /** Light: sky light where the sky is open above the block, no block light. */
    public int m_45517_(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.BLOCK) return 0;
        return pos.m_123342_() >= m_6924_(Heightmap.Types.MOTION_BLOCKING, pos.m_123341_(), pos.m_123343_()) ? 15 : 0;
    }

    // ----- writing -----

    /**
     * Flags as the game uses them: 1 updates neighbours, 2 sends the change to clients, 16 skips
     * neighbour shape updates, 32 keeps shape-broken neighbours from dropping, 64 marks a move.
     */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkOf(pos);
        if (chunk == null || m_151570_(pos)) return false;
        BlockState old = chunk.m_8055_(pos);
        if (old == state) return false;
        pos = pos.m_7949_();
        boolean moving = (flags & 64) != 0;
        chunk.setState(pos, state);
        Block oldBlock = old.m_60734_();
        if (!f_46443_) {
            oldBlock.m_6810_(old, this, pos, state, moving);
        }
        BlockEntity existing = chunk.blockEntity(pos);
        if (existing != null && (!state.hasBlockEntity() || oldBlock != state.m_60734_())) {
            removeBlockEntity(pos);
            existing = null;
        }
        if (m_8055_(pos) != state) {
            return true;
        }
        if (!f_46443_) {
            state.m_60734_().m_6807_(state, this, pos, old, moving);
        }
        if (state.hasBlockEntity()) {
            BlockEntity current = chunk.blockEntity(pos);
            if (current == null) {
                BlockEntity created = state.newBlockEntity(pos);
                if (created != null) addBlockEntity(created);
            } else {
                current.setBlockStateQuietly(state);
            }
        }
        if ((flags & 2) != 0 && !f_46443_) {
            m_7260_(pos, old, state, flags);
        }
        // When the new block has an analog output signal, a Minecraft server also tells the
        // comparators beside it. This stub skips that, so those comparators learn of the change
        // only through plain neighbour updates.
        if ((flags & 1) != 0) {
            updateNeighborsAt(pos, state.m_60734_());
        }
        if ((flags & 16) == 0 && updateDepth < MAX_UPDATE_DEPTH) {
            int neighbourFlags = flags & ~(1 | 32);
            // Minecraft updates neighbour shapes in a fixed order of its own (west, east, north,
            // south, down, up), not in Direction.values() order, so chained shape updates can run
            // in a different order here.
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.m_121945_(direction);
                BlockState neighbour = m_8055_(neighbourPos);
                if (neighbour.m_60795_()) continue;
                BlockState updated = neighbour.m_60734_().m_7417_(neighbour, direction.m_122424_(), state, this, neighbourPos, pos);
                updateOrDestroy(neighbour, updated, neighbourPos, neighbourFlags, flags);
            }
        }
        return true;
    }

    private void updateOrDestroy(BlockState old, BlockState updated, BlockPos pos, int flags, int originalFlags) {
        if (updated == old) return;
        updateDepth++;
        try {
            if (updated.m_60795_()) {
                if (!f_46443_) m_46953_(pos, (originalFlags & 32) == 0, null);
            } else {
                m_7731_(pos, updated, flags);
            }
        } finally {
            updateDepth--;
        }
    }

    @Override
    public boolean m_7471_(BlockPos pos, boolean movedByPiston) {
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3 | (movedByPiston ? 64 : 0));
    }

    public boolean m_46961_(BlockPos pos, boolean drop) {
        return m_46953_(pos, drop, null);
    }

    /** Breaks the block: its drops (if asked) as loot gives them, then air or the fluid it held. */
    public boolean m_46953_(BlockPos pos, boolean drop, Entity breaker) {
        // Minecraft also plays the block-break particles and sound for blocks other than fire, and
        // sends a block-destroy game event. This stub records neither of these.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop) {
            Block.dropResources(state, this, pos, m_7702_(pos), breaker, ItemStack.f_41583_);
        }
        return m_7731_(pos, m_6425_(pos).m_76188_(), 3);
    }

    /** Tells each of the six neighbours that the block at pos changed. */
    public void updateNeighborsAt(BlockPos pos, Block changed) {
        if (updateDepth >= MAX_UPDATE_DEPTH) return;
        updateDepth++;
        try {
            // Minecraft queues neighbour updates and visits neighbours west, east, down, up,
            // north, south. This stub calls them at once in Direction.values() order and skips any
            // update past a depth of 512.
            for (Direction direction : Direction.values()) {
                BlockPos neighbourPos = pos.m_121945_(direction);
                BlockState neighbour = m_8055_(neighbourPos);
                if (!neighbour.m_60795_()) {
                    neighbour.m_60734_().m_6861_(neighbour, this, neighbourPos, changed, pos, false);
                }
            }
        } finally {
            updateDepth--;
        }
    }

    /** Sends the block and its block entity's update packet to clients (no clients here by default). */
    public void m_7260_(BlockPos pos, BlockState old, BlockState current, int flags) {
    }

    // ----- block entities -----

    public void addBlockEntity(BlockEntity blockEntity) {
        LevelChunk chunk = chunkOf(blockEntity.m_58899_());
        if (chunk == null) return;
        BlockEntity previous = chunk.putBlockEntity(blockEntity);
        if (previous != null && previous != blockEntity) previous.m_7651_();
        blockEntity.m_142339_(this);
        blockEntity.clearRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        LevelChunk chunk = chunkOf(pos);
        if (chunk == null) return;
        BlockEntity removed = chunk.removeBlockEntity(pos);
        if (removed != null) removed.m_7651_();
    }

    public List<BlockEntity> blockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        for (LevelChunk chunk : chunks.values()) all.addAll(chunk.m_62954_().values());
        return all;
    }

    // ----- ticks -----

    @Override
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.putIfAbsent(new ScheduledTick(pos.m_7949_(), block), gameTime + Math.max(0, delay));
    }

    @Override
    public void m_186469_(BlockPos pos, Fluid fluid, int delay) {
        scheduledTicks.putIfAbsent(new ScheduledTick(pos.m_7949_(), fluid), gameTime + Math.max(0, delay));
    }

    /** Runs the scheduled block ticks that are due (fluid ticks are only consumed: fluids do not flow here). */
    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        Iterator<Map.Entry<ScheduledTick, Long>> it = scheduledTicks.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<ScheduledTick, Long> entry = it.next();
            if (entry.getValue() <= gameTime) {
                due.add(entry.getKey());
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            if (!m_46805_(tick.pos())) continue;
            BlockState state = m_8055_(tick.pos());
            if (tick.type() instanceof Block block && state.m_60713_(block)) {
                onScheduledBlockTick(state, tick.pos());
            }
        }
    }

    protected void onScheduledBlockTick(BlockState state, BlockPos pos) {
    }

    /** Runs every block entity's ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : blockEntities()) {
            if (blockEntity.m_58901_()) continue;
            BlockState state = m_8055_(blockEntity.m_58899_());
            if (!(state.m_60734_() instanceof EntityBlock entityBlock)) continue;
            BlockEntityTicker ticker = entityBlock.m_142354_(this, state, blockEntity.m_58903_());
            if (ticker != null) ticker.m_155252_(this, blockEntity.m_58899_(), state, blockEntity);
        }
    }

    // ----- redstone -----

    /** Signal the block at pos gives toward the neighbour lying in direction's opposite. */
    public int m_277185_(BlockPos pos, Direction direction) {
        // Minecraft also counts the strong power that reaches a redstone-conducting block from
        // beside it. This stub reads only the block's own signal.
        return m_8055_(pos).getSignal(this, pos, direction);
    }

    public int m_277086_(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, m_277185_(pos.m_121945_(direction), direction));
        }
        return best;
    }

    public boolean m_276867_(BlockPos pos) {
        return m_277086_(pos) > 0;
    }

    // ----- entities -----

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public List<Entity> allEntities() {
        return entities;
    }

    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity != except && entity.m_20191_().m_82381_(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    @Override
    public boolean m_5450_(Entity except, VoxelShape shape) {
        if (shape.m_83281_()) return true;
        for (Entity entity : entities) {
            if (entity == except || entity.m_5833_() || !entity.blocksBuilding()) continue;
            for (AABB box : shape.m_83299_()) {
                if (box.m_82381_(entity.m_20191_())) return false;
            }
        }
        return true;
    }

    public List<? extends Player> m_6907_() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : entities) if (entity instanceof Player player) players.add(player);
        return players;
    }

    /** Whether the player may change blocks here (inside the world border). */
    public boolean m_7966_(Player player, BlockPos pos) {
        // Minecraft's ServerLevel also refuses players inside spawn protection. This stub checks
        // only the border.
        return border.m_61937_(pos);
    }

    // ----- effects -----

    @Override
    public void m_5594_(Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        sounds.add(new Played(pos.m_7949_(), sound, source, volume, pitch));
    }

    /** A sound only this client hears. */
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
        sounds.add(new Played(BlockPos.m_274561_(x, y, z), sound, source, volume, pitch));
    }

    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
        particles++;
    }

    public void dropItem(BlockPos pos, ItemStack stack) {
        drops.add(new Dropped(pos.m_7949_(), stack));
    }

    @Override
    public void close() {
    }
}
