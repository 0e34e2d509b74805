/*
 * Loads timed sound cues for the opening and closing animations from a bundled JSON file once,
 * when the class initialises, and turns each cue's seconds into ticks at 20 per second. start
 * gives each moving member's block entity a fresh epoch token in a weak map, then plays or
 * schedules every cue of the chosen direction. When a cue fires, it sounds once, at the first
 * source that still holds the same block entity, is still a SecurityDoor3Block, carries the same
 * epoch and is in the matching animation phase. A later start on the same entities replaces their
 * epoch, so any cues still pending from the earlier run play nothing.
 */
package hu.zennerel.util;

import com.google.gson.JsonParser;

import hu.zennerel.block.SecurityDoor3Block;
import hu.zennerel.registry.ModSounds;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;

/** Plays the MTD sound cues of the security door animation as server-side scheduled world sounds. */
public final class SecurityDoor3Sounds {
    /**
     * The tick is the time rounded to whole ticks: 0.35 s becomes 7 and 0.02 s becomes 0.
     */
    public record Cue(double seconds, int tick, String effect) {}
    private static final Set<String> EFFECTS = Set.of("mtdstart", "mtd", "mtdpart", "mtdend");
    /**
     * Keyed true for open and false for close. A load failure throws IllegalStateException during
     * class initialisation, so the class cannot be used at all.
     */
    private static final Map<Boolean, List<Cue>> CUES = load();
    /**
     * Weak keys let an entry go once its block entity is otherwise unreferenced. Values are
     * compared only by identity.
     */
    private static final Map<BlockEntity, Object> EPOCHS = new WeakHashMap<>();

    private SecurityDoor3Sounds() {}

    private static Map<Boolean, List<Cue>> load() {
        try (var in = SecurityDoor3Sounds.class.getResourceAsStream(
                "/assets/g3project_doors_reborn/animations/securitydoor3.animation.json")) {
            if (in == null) throw new IOException("Missing MTD animation");
            var root = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonObject("animations");
            Map<Boolean, List<Cue>> out = new HashMap<>();
            for (boolean open : new boolean[]{true, false}) {
                var animation = root.getAsJsonObject(open ? "open" : "close");
                // The TreeMap orders cues by time. Keys such as "1" and "1.0" parse to the same
                // double, so the later one replaces the earlier.
                TreeMap<Double, Cue> cues = new TreeMap<>();
                for (var event : animation.getAsJsonObject("sound_effects").entrySet()) {
                    double seconds = Double.parseDouble(event.getKey());
                    String effect = event.getValue().getAsJsonObject().get("effect").getAsString();
                    // A single cue that is negative, not finite, at or after animation_length, or
                    // with an unknown effect rejects the whole file.
                    if (!Double.isFinite(seconds) || seconds < 0 || seconds >= animation.get("animation_length").getAsDouble() || !EFFECTS.contains(effect))
                        throw new IOException("Invalid MTD sound cue");
                    cues.put(seconds, new Cue(seconds, (int) Math.round(seconds * 20.0), effect));
                }
                out.put(open, List.copyOf(cues.values()));
            }
            return Map.copyOf(out);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot load MTD sound cues", e);
        }
    }

    public static List<Cue> cues(boolean open) { return CUES.get(open); }

    /**
     * The default branch is never reached by loaded cues, because load accepts only names in
     * EFFECTS.
     */
    private static SoundEvent sound(String effect) {
        return switch (effect) {
            case "mtdstart" -> ModSounds.MTD_START.get();
            case "mtd" -> ModSounds.MTD_MOVE.get();
            case "mtdpart" -> ModSounds.MTD_PART.get();
            case "mtdend" -> ModSounds.MTD_END.get();
            default -> throw new IllegalArgumentException("Unknown MTD sound " + effect);
        };
    }

    public static boolean current(Object expected, Object current, int phase, boolean open) {
        // Example: an expected token A against a stored token B is false even in the right phase,
        // so a stale run stays silent.
        return expected == current && phase == (open ? 1 : 3);
    }
    public static void start(ServerLevel level, BlockPos clicked, List<SecurityDoor3Rows.Member> moving, boolean open) {
        Object epoch = new Object();
        Map<BlockPos, BlockEntity> sources = new LinkedHashMap<>();
        // The clicked member comes first so it is preferred as the sound source
        for (var member : moving) if (member.origin().equals(clicked)) sources.put(member.origin(), level.m_7702_(member.origin()));
        // putIfAbsent keeps the clicked member first in insertion order and stores each origin
        // only once.
        for (var member : moving) sources.putIfAbsent(member.origin(), level.m_7702_(member.origin()));
        // Overwrites any epoch left by an earlier run on the same entities.
        sources.values().forEach(entity -> EPOCHS.put(entity, epoch));
        for (var cue : cues(open)) {
            Runnable play = () -> {
                for (var source : sources.entrySet()) {
                    var pos = source.getKey();
                    // Skips positions that fail level.m_46805_ or whose block entity is no longer
                    // the one captured at start.
                    if (!level.m_46805_(pos) || level.m_7702_(pos) != source.getValue()) continue;
                    var state = level.m_8055_(pos);
                    if (state.m_60734_() instanceof SecurityDoor3Block && current(epoch, EPOCHS.get(source.getValue()), state.m_61143_(SecurityDoor3Block.ANIMATION), open)) {
                        level.m_5594_(null, pos, sound(cue.effect()), SoundSource.BLOCKS, 1.0F, 1.0F);
                        // Stops after the first matching source, so each cue plays once rather
                        // than once per member.
                        break;
                    }
                }
            };
            // A cue that rounds to tick 0 plays at once instead of being scheduled.
            if (cue.tick() == 0) play.run();
            else ScheduledTaskManager.schedule(level, cue.tick(), play);
        }
    }
}
