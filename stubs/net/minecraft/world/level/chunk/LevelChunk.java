// Stand-in for Minecraft's net.minecraft.world.level.chunk.LevelChunk: a loaded chunk of a level with its sections, block entities and heightmaps.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

public class LevelChunk extends ChunkAccess {
    private final Level level;
    public final int chunkX;
    public final int chunkZ;
    private final LevelChunkSection[] sections;
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    private boolean unsaved;

    public LevelChunk(Level level, int chunkX, int chunkZ) {
        this.level = level;
        this.chunkX = chunkX;
        this.chunkZ = chunkZ;
        this.sections = new LevelChunkSection[level.m_141928_() / 16];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public Level m_62953_() {
        return level;
    }

    public int m_141937_() {
        return level.m_141937_();
    }

    public LevelChunkSection[] m_7103_() {
        return sections;
    }

    private LevelChunkSection section(int y) {
        return sections[(y - level.m_141937_()) >> 4];
    }

    public BlockState m_8055_(BlockPos pos) {
        // A height outside the chunk throws here; Minecraft's LevelChunk returns air.
        return section(pos.m_123342_()).m_62982_(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** Stores the state and keeps every heightmap of the column in step. */
    public void setState(BlockPos pos, BlockState state) {
        // Unlike Minecraft's setBlockState, this runs no place or remove hooks, leaves block
        // entities alone and returns nothing.
        section(pos.m_123342_()).setBlockState(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
        for (Heightmap heightmap : heightmaps.values()) {
            heightmap.m_64249_(pos.m_123341_() & 15, pos.m_123342_(), pos.m_123343_() & 15, state);
        }
        unsaved = true;
    }

    public Map<BlockPos, BlockEntity> m_62954_() {
        return blockEntities;
    }

    public BlockEntity blockEntity(BlockPos pos) {
        return blockEntities.get(pos);
    }

    public BlockEntity putBlockEntity(BlockEntity blockEntity) {
        return blockEntities.put(blockEntity.m_58899_(), blockEntity);
    }

    public BlockEntity removeBlockEntity(BlockPos pos) {
        return blockEntities.remove(pos);
    }

    public boolean m_187658_(Heightmap.Types type) {
        return heightmaps.containsKey(type);
    }

    public Heightmap m_6005_(Heightmap.Types type) {
        return heightmaps.computeIfAbsent(type, t -> new Heightmap(this, t));
    }

    /** Builds every heightmap from the blocks now in the chunk, as chunk generation leaves them. */
    public void primeHeightmaps() {
        for (Heightmap.Types type : Heightmap.Types.values()) {
            Heightmap heightmap = new Heightmap(this, type);
            heightmap.prime();
            heightmaps.put(type, heightmap);
        }
    }

    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }
}
