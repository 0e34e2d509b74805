// Stand-in for Minecraft's net.minecraft.world.level.chunk.ChunkAccess: a 16x16 column of sections.
package net.minecraft.world.level.chunk;

public abstract class ChunkAccess {
}
