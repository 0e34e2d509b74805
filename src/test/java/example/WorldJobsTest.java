/*
 * Drives a scripted game session to check door behaviour in the world: iron and simple doors
 * opened by hand and their sounds, mobs breaking doors, base block drops, fluids kept out, rain
 * heights over hatches, the creative tab order and config clamping. Each test starts a fresh Play,
 * feeds it text commands through run, and checks block ids, block state properties or the returned
 * output text. Blocks are placed by right-clicking a face of a block, so "rightclick 0 63 0 up"
 * fills the cell at y 64, and a two-high door also takes the cell above it. Most checks look for
 * exact lines in the output, such as a sound or a drop report. The rain test reads heights out of
 * the output through the rain helper.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

/** Iron and simple doors, base blocks, fluids, rain, the creative tab and the config (J14, J15, J21-J24). */
class WorldJobsTest {
    /**
     * Namespace prefix put before every mod item and block id, so ids compare as full strings such
     * as g3project_doors_reborn:iron_door_1.
     */
    private static final String NS = "g3project_doors_reborn:";

    @Test
    void ironDoorAndTrapdoorOpenByHandWithTheIronSound() {
        Play play = Play.start();
        play.run("face north", "hold " + NS + "iron_door_1", "rightclick 0 63 0 up", "hold " + NS + "iron_trapdoor_1",
                "rightclick 2 63 0 up");
        assertEquals("lower", play.property(0, 64, 0, "half"));
        assertEquals("upper", play.property(0, 65, 0, "half"), "the door item places two blocks high");
        // The door is clicked on its upper half and the trapdoor on its only cell. The next lines
        // read open on the door's lower half, so a click on either half must switch both halves.
        String out = play.run("rightclick 0 65 0 south", "rightclick 2 64 0 up");
        assertEquals("true", play.property(0, 64, 0, "open"));
        assertEquals("true", play.property(2, 64, 0, "open"));
        // Each sound line names the cell that was clicked, here the upper door half at 0 65 0.
        assertTrue(out.contains("sound minecraft:block.iron_door.open at 0 65 0"), out);
        assertTrue(out.contains("sound minecraft:block.iron_trapdoor.open at 2 64 0"), out);
        // Clicking the lower half now closes the door, and the upper half at y 65 must also read
        // closed.
        out = play.run("rightclick 0 64 0 south");
        assertEquals("false", play.property(0, 65, 0, "open"));
        assertTrue(out.contains("sound minecraft:block.iron_door.close"), out);
    }

    @Test
    void simpleDoorOpensByHandAndNoMobBreaksTheDoors() {
        Play play = Play.start();
        // The simple door is opened by a click on its lower half at y 64. An iron door is placed
        // at x 2 only for the mob check below.
        String out = play.run("face north", "hold " + NS + "simple_door_1", "rightclick 0 63 0 up", "rightclick 0 64 0 south",
                "hold " + NS + "iron_door_1", "rightclick 2 63 0 up");
        assertEquals(NS + "simple_door_1", play.id(0, 65, 0));
        assertEquals("true", play.property(0, 65, 0, "open"));
        assertTrue(out.contains("sound minecraft:block.wooden_door.open"), out);
        // A marker entity in the test level is the entity that asks to break the doors. The lower
        // halves of both doors must refuse it, and the block id is given as the failure message.
        Game.Marker mob = new Game.Marker(play.game.level);
        for (int x : new int[] {0, 2}) {
            BlockPos pos = new BlockPos(x, 64, 0);
            assertFalse(play.state(x, 64, 0).canEntityDestroy(play.game.level, pos, mob), play.id(x, 64, 0));
        }
    }

    @Test
    void baseBlocksPlaceAndDropThemselves() {
        Play play = Play.start();
        // Each base block is placed into 0 64 0 and broken again with a left click, which empties
        // the cell for the next id. The output must report one item of the same id dropped at that
        // cell.
        for (String id : List.of("door_base_block", "hardened_base_block")) {
            play.run("hold " + NS + id, "rightclick 0 63 0 up");
            assertEquals(NS + id, play.id(0, 64, 0));
            String out = play.run("leftclick 0 64 0");
            assertTrue(out.contains("drop 1 " + NS + id + " at 0 64 0"), out);
        }
    }

    @Test
    void fluidStaysOutOfDoorCellsAndFillsAnEmptyCell() {
        Play play = Play.start();
        play.run("face north", "hold " + NS + "lab_door1", "rightclick 0 63 0 up", "hold " + NS + "iron_trapdoor_1",
                "rightclick 3 63 0 up");
        // These are the lab door's two cells and the trapdoor's cell. A fluid aimed at each must
        // be refused, with the output starting "fluid kept out", and the block there must not
        // change.
        for (int[] cell : new int[][] {{0, 64, 0}, {0, 65, 0}, {3, 64, 0}}) {
            String before = play.id(cell[0], cell[1], cell[2]);
            String out = play.run("fluid " + cell[0] + " " + cell[1] + " " + cell[2]);
            assertTrue(out.startsWith("fluid kept out"), out);
            assertEquals(before, play.id(cell[0], cell[1], cell[2]));
        }
        // A cell with nothing placed in it takes the fluid and becomes water, which shows that the
        // fluid command does place when no door is in the way.
        play.run("fluid 5 64 0");
        assertEquals("minecraft:water", play.id(5, 64, 0));
    }

    @Test
    void closedHatchesRampAndSecurityDoor3KeepTheRainOffAndOpenOnesLetItThrough() {
        Play play = Play.start();
        play.run("face east");
        // Four hatches are each placed against the east face of a stone block at z 5, 10, 15 and
        // 20, so each hatch sits at x 21 and y 66. Hatches 2 and 3 also take a cell at x 22, one
        // block further in z, which the rain columns check.
        for (int n = 1; n <= 4; n++) {
            play.run("setblock 20 66 " + 5 * n + " minecraft:stone", "hold " + NS + "hatch_door" + n, "rightclick 20 66 " + 5 * n + " east");
        }
        play.run("setblock 10 70 0 minecraft:stone", "hold " + NS + "securitydoor3", "rightclick 10 70 0 east",
                "face north", "hold " + NS + "ramp", "rightclick 0 63 -10 up");
        assertEquals("false", play.property(22, 66, 11, "wall"), "hatches lie flat");
        // Hatch 1, hatch 2 and a proxy, hatch 3 and a proxy, hatch 4, a security door 3 proxy, a ramp proxy.
        String columns = "rain 21 5;rain 21 10;rain 22 11;rain 21 15;rain 22 16;rain 21 20;rain 14 0;rain -3 -16";
        assertEquals("67 67 67 67 67 67 71 65", rain(play, columns));
        // Hatches 1 and 2 and the security door are clicked open, and the heights are read again
        // only after 80 ticks. In the columns they cleared, the ground top at y 63 now gives 64.
        play.run("rightclick 21 66 5 up", "rightclick 21 66 10 up", "rightclick 11 70 0 west", "tick 80");
        // Hatch 2's proxy column clears together with hatch 2, while hatches 3 and 4 and the ramp
        // keep their heights.
        assertEquals("64 64 64 67 67 67 64 65", rain(play, columns), "hatches 1 and 2 and the security door open");
        // After a reload the same heights must come back, so open and closed doors must shape the
        // heights of freshly loaded chunks too, not only at the moment they are clicked.
        play.run("reload");
        assertEquals("64 64 64 67 67 67 64 65", rain(play, columns), "after the chunks load again");
    }

    /** The motion-blocking heights of the rain commands, separated by ';', as one line. */
    private static String rain(Play play, String commands) {
        // Runs all the commands in one run call and expects one output line per command, each
        // containing "y=". The text after "y=" is kept, so a line ending in "y=67" gives 67, and
        // the values are joined with single spaces in command order.
        return String.join(" ", Arrays.stream(play.run(commands.split(";")).split("\n"))
                .map(line -> line.substring(line.indexOf("y=") + 2)).toList());
    }

    @Test
    void tabListsTheItemsInOrderWithoutTheDebugToolAndIcon() {
        Play play = Play.start();
        String expected = "ramp door_base_block hardened_base_block proxy_detector door_controller tech_door1 tech_door_glass"
                + " hatch_door4 hatch_door1 hatch_door3 hatch_door2 silo_door plasma_door ship_door ark bigo security_door2"
                + " securitydoor3 iris arch_door elevator_door sliding_security_door g3_door_3x3 g3_door_3x3_v2 factory_door1"
                + " security_door1 lab_door1 lab_door2 lab_door3 lab_door4 lab_door5 lab_door6 iron_door_1 iron_door_2"
                + " iron_door_3 iron_door_4 iron_trapdoor_1 iron_trapdoor_2 simple_door_1 simple_door_2 simple_door_3"
                + " simple_door_4 simple_door_5";
        String out = play.run("tab");
        // Every space in the expected list becomes a newline, a two-space indent and the
        // namespace, so "ramp door_base_block" turns into the lines "
        // g3project_doors_reborn:ramp" and "  g3project_doors_reborn:door_base_block". The whole
        // output must match, so an extra item or a different order fails.
        assertEquals("tab Doors:\n  " + NS + expected.replace(" ", "\n  " + NS) + "\n", out);
    }

    @Test
    void configEditsReachTheRendererAndOutOfRangeIsClamped() {
        Play play = Play.start();
        play.run("face north", "hold " + NS + "lab_door1", "rightclick 0 63 0 up");
        try {
            // Both settings must show up in the renderer's report for the lab door placed at 0 64
            // 0.
            play.run("config doorRenderDistance 200", "config renderOffScreen true");
            assertTrue(play.run("render 0 64 0").contains("view distance 200, off-screen true"));
            play.run("config doorRenderDistance 5000");
            // 5000 is above the range and comes back as 512, while the off-screen setting made
            // earlier stays true.
            assertTrue(play.run("render 0 64 0").contains("view distance 512, off-screen true"), "Forge clamps into 16..512");
        } finally {
            // Puts both settings back to 96 and false, even when an assertion above fails.
            play.run("config doorRenderDistance 96", "config renderOffScreen false");
        }
    }
}
