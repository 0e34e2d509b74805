/*
 * Wraps a game started in target/test-game so tests can run text commands and read blocks back.
 * The constructor sends everything the game prints into an in-memory buffer and then clears it, so
 * start-up output never reaches a test. run clears the buffer again, runs each command followed by
 * a report, and returns the collected text as UTF-8. The state, id, property and nbt readers look
 * directly into the game's level at a given position.
 */
package example;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** A fresh world started as the example starts it, driven by the example's commands. */
final class Play {
    final Game game;
    /**
     * Every command's printed output collects here; the stream wrapping it flushes automatically,
     * so run can read the text as soon as the commands finish.
     */
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    private Play() {
        try {
            // Game.start throws a checked IOException, which is rethrown unchecked so that start()
            // and the tests need no throws clause.
            game = Game.start(Path.of("target", "test-game"), new PrintStream(bytes, true, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        bytes.reset();
    }

    static Play start() {
        return new Play();
    }

    /** Runs the commands and returns what they printed, with what the player saw and heard. */
    String run(String... commands) {
        bytes.reset();
        for (String command : commands) {
            try {
                game.run(command);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // A report follows every command, so the returned text interleaves each command's own
            // output with what the player saw and heard straight after it.
            game.report();
        }
        return bytes.toString(StandardCharsets.UTF_8);
    }

    BlockState state(int x, int y, int z) {
        return game.level.m_8055_(new BlockPos(x, y, z));
    }

    /** The block's id, e.g. g3project_doors_reborn:lab_door1. */
    String id(int x, int y, int z) {
        return String.valueOf(state(x, y, z).m_60734_().id());
    }

    /** A state property by name, as text (e.g. "2" for animation=2). */
    String property(int x, int y, int z, String name) {
        BlockState state = state(x, y, z);
        Property<?> property = state.m_60734_().m_49965_().m_61081_(name);
        // Gives null when the block has no property of that name, so callers can ask any block,
        // including air, without failing.
        return property == null ? null : property.nameOf(state.m_61143_(property));
    }

    CompoundTag nbt(int x, int y, int z) {
        BlockEntity blockEntity = game.level.m_7702_(new BlockPos(x, y, z));
        // Null where the position has no block entity, so a caller must check before reading tags.
        return blockEntity == null ? null : blockEntity.m_187482_();
    }
}
