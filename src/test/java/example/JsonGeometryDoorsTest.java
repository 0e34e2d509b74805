/*
 * Places, moves, obstructs and breaks the doors whose geometry comes from collision JSON, plus
 * rows of security door 3, in a fresh Play session per case. The Door records hold each kind's
 * footprint, timing, a passage cell and the expected sound cue, and the tests loop over them.
 * closedCells reads the door's collision JSON from the classpath, so the placement test checks the
 * world against the shapes the door loads. solid asks the block's collision shape whether a cell
 * blocks.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;

/**
 * The JSON-geometry doors (arch, iris, security door 2, BigO) and security door 3 rows, played
 * from the example host. Every door is placed at (0, 64, 0) by a player looking north, so it faces
 * south and spans +x and +y in the z=0 plane; (px, py, 0) is a cell of its open passage.
 */
class JsonGeometryDoorsTest {
    private static final String NS = "g3project_doors_reborn:";

    /**
     * w and h give the footprint in blocks, openTicks and closeTicks the ticks the tests wait for
     * a move, (px, py) a passage cell in world coordinates, and cue the text the move must print.
     */
    private record Door(String id, int w, int h, int openTicks, int closeTicks, int px, int py, String cue) {}

    private static final Door ARCH = new Door("arch_door", 5, 3, 25, 25, 2, 64, "client sound " + NS + "arch1");
    private static final Door IRIS = new Door("iris", 5, 5, 25, 25, 2, 66, "client sound " + NS + "iris1");
    private static final Door SD2 = new Door("security_door2", 3, 3, 20, 20, 1, 65, "client sound " + NS + "security_door2_open");
    /**
     * BigO's cue is a server sound, while arch, iris and security door 2 print theirs as client
     * sounds.
     */
    private static final Door BIGO = new Door("bigo", 13, 13, 231, 200, 6, 70, "sound " + NS + "bigo_open");
    private static final Door SD3 = new Door("securitydoor3", 1, 7, 60, 60, 0, 66, "sound " + NS + "mtdend");
    private static final List<Door> ALL = List.of(ARCH, IRIS, SD2, BIGO, SD3);

    private static Play placed(Door door) {
        Play play = Play.start();
        // Clicking the floor's top face at (0, 63, 0) puts every door's controller at (0, 64, 0).
        play.run("hold " + NS + door.id(), "rightclick 0 63 0 up");
        return play;
    }

    private static boolean solid(Play play, int x, int y, int z) {
        // Negates the m_83281_ check on the shape m_60812_ returns for this cell, so true means
        // the cell has collision.
        return !play.state(x, y, z).m_60812_(play.game.level, new BlockPos(x, y, z)).m_83281_();
    }

    /** The cells of the door's "south/closed" boxes in its collision JSON, as the loaders cut them. */
    private static Set<BlockPos> closedCells(String id) throws Exception {
        // Each box is six numbers, min x, y, z then max x, y, z, in blocks relative to the
        // controller. Floor and ceil widen it to whole cells, e.g. [0, 0, 0.4, 2, 1, 0.6] gives
        // cells (0,0,0) and (1,0,0).
        Set<BlockPos> cells = new HashSet<>();
        try (var in = new InputStreamReader(JsonGeometryDoorsTest.class.getResourceAsStream(
                "/assets/g3project_doors_reborn/" + id + "_collision.json"), StandardCharsets.UTF_8)) {
            for (JsonElement box : JsonParser.parseReader(in).getAsJsonObject().getAsJsonArray("south/closed")) {
                double[] b = new double[6];
                for (int i = 0; i < 6; i++) b[i] = box.getAsJsonArray().get(i).getAsDouble();
                for (int x = (int) Math.floor(b[0]); x < Math.ceil(b[3]); x++)
                    for (int y = (int) Math.floor(b[1]); y < Math.ceil(b[4]); y++)
                        for (int z = (int) Math.floor(b[2]); z < Math.ceil(b[5]); z++) cells.add(new BlockPos(x, y, z));
            }
        }
        return cells;
    }

    @Test
    void placingFillsTheClosedPoseCellsOfTheJsonAndABlockedFootprintIsRefused() throws Exception {
        for (Door door : List.of(ARCH, IRIS, SD2, BIGO)) {
            Play play = Play.start();
            // (1, 65, 0) lies inside all four footprints, since each is at least 3 wide and 3
            // high, so each placement is refused and leaves no controller behind.
            String refused = play.run("setblock 1 65 0 minecraft:stone", "hold " + NS + door.id(), "rightclick 0 63 0 up");
            assertTrue(refused.contains("Required space: " + door.w() + "x" + door.h()), door.id() + refused);
            assertEquals("minecraft:air", play.id(0, 64, 0));
            play.run("setblock 1 65 0 minecraft:air", "rightclick 0 63 0 up");
            assertEquals(NS + door.id(), play.id(0, 64, 0));
            Set<BlockPos> cells = closedCells(door.id());
            // The cell count must match the footprint, e.g. 15 for the 5 x 3 arch, so the JSON
            // boxes neither overlap nor leave gaps.
            assertEquals(door.w() * door.h(), cells.size(), door.id());
            // The scan runs one cell past the footprint on the left, right and top, so any stray
            // proxy outside it would fail the air check.
            for (int x = -1; x <= door.w(); x++) for (int y = 0; y <= door.h(); y++) {
                BlockPos cell = new BlockPos(x, y, 0);
                // Offset (0, 0) is the controller itself, not a proxy.
                if (x == 0 && y == 0) continue;
                if (!cells.contains(cell)) assertEquals("minecraft:air", play.id(x, 64 + y, 0), door.id() + cell);
                else {
                    assertEquals(NS + door.id() + "_proxy", play.id(x, 64 + y, 0), door.id() + cell);
                    assertEquals(door.id(), play.nbt(x, 64 + y, 0).m_128461_("ProxyType"));
                    assertTrue(solid(play, x, 64 + y, 0), door.id() + cell);
                }
            }
        }
    }

    @Test
    void securityDoor3StandsAlongItsMountOnTheFloorAWallAndACeiling() {
        Play play = Play.start();
        // mount up from the floor at (0,64,0); east from a wall block at (5,66,-4); down from a
        // ceiling block at (-5,72,-4)
        play.run("setblock 5 66 -4 minecraft:stone", "setblock -5 72 -4 minecraft:stone");
        // Each row holds the clicked block and a unit step away from the clicked face: up from the
        // floor, east from the wall, down from the ceiling.
        int[][] mounts = {{0, 63, 0, 0, 1, 0}, {5, 66, -4, 1, 0, 0}, {-5, 72, -4, 0, -1, 0}};
        String[] faces = {"up", "east", "down"};
        for (int m = 0; m < 3; m++) {
            int[] a = mounts[m];
            play.run("hold " + NS + "securitydoor3", "rightclick " + a[0] + " " + a[1] + " " + a[2] + " " + faces[m]);
            for (int i = 1; i <= 8; i++) {
                int x = a[0] + a[3] * i, y = a[1] + a[4] * i, z = a[2] + a[5] * i;
                // Cell 1 is the controller, cells 2..7 are proxies and cell 8 is air, so the door
                // is 7 blocks long along its mount.
                String want = i == 1 ? NS + "securitydoor3" : i == 8 ? "minecraft:air" : NS + "securitydoor3_proxy";
                assertEquals(want, play.id(x, y, z), faces[m] + " cell " + i);
                if (i < 8) assertTrue(solid(play, x, y, z), faces[m] + " collision of cell " + i);
            }
            assertEquals(faces[m], play.property(a[0] + a[3], a[1] + a[4], a[2] + a[5], "mount"));
        }
    }

    @Test
    void handOpensAndClosesThroughTheOpenPoseWithTheAnimationCues() {
        for (Door door : List.of(ARCH, IRIS, SD2, SD3)) {
            Play play = placed(door);
            assertTrue(solid(play, door.px(), door.py(), 0), door.id());
            // Clicking the door's cell at y=65 starts the move; the output of the renders and
            // ticks that follow is added, so the cue can appear in any of them.
            String opening = play.run("rightclick 0 65 0 south");
            assertEquals("1", play.property(0, 64, 0, "animation"), door.id());
            opening += play.run("render 0 64 0", "tick 2", "render 0 64 0", "tick " + door.openTicks());
            assertTrue(opening.contains(door.cue()), door.id() + opening);
            assertEquals("2", play.property(0, 64, 0, "animation"), door.id());
            assertFalse(solid(play, door.px(), door.py(), 0), door.id() + " passage");
            // Arch and iris keep (0, 65, 0) solid while open, because only their inner cells give
            // way.
            if (door == ARCH || door == IRIS) assertTrue(solid(play, 0, 65, 0), door.id() + " frame");
            play.run("rightclick 0 64 0 south");
            assertEquals("3", play.property(0, 64, 0, "animation"), door.id());
            // One tick past closeTicks so the close has surely ended.
            play.run("tick " + (door.closeTicks() + 1));
            assertEquals("0", play.property(0, 64, 0, "animation"), door.id());
            assertTrue(solid(play, door.px(), door.py(), 0), door.id());
        }
        Play play = placed(BIGO);
        // BigO takes no hand click: the click passes and the door stays at animation 0.
        assertTrue(play.run("rightclick 3 65 0 south").contains("result PASS"));
        assertEquals("0", play.property(0, 64, 0, "animation"));
    }

    @Test
    void aRisingEdgeOpensAndAFallingEdgeClosesAnOpenDoor() {
        for (Door door : ALL) {
            Play play = placed(door);
            // The power goes on the block behind the controller, at z=-1.
            play.run("power 0 64 -1 on", "tick 2");
            assertEquals("1", play.property(0, 64, 0, "animation"), door.id());
            // Eight ticks past openTicks give slack before the door must read fully open.
            play.run("tick " + (door.openTicks() + 8));
            assertEquals("2", play.property(0, 64, 0, "animation"), door.id());
            assertFalse(solid(play, door.px(), door.py(), 0), door.id());
            play.run("power 0 64 -1 off", "tick 2");
            assertEquals("3", play.property(0, 64, 0, "animation"), door.id());
            play.run("tick " + door.closeTicks());
            assertEquals("0", play.property(0, 64, 0, "animation"), door.id());
        }
    }

    @Test
    void anObstructedDoorStaysShutAndABlockedOpenPassageIsReportedToNearbyPlayers() {
        for (Door door : ALL) {
            Play play = placed(door);
            // Stone in the passage before the power comes on makes the door refuse and stay at
            // animation 0.
            String blocked = play.run("setblock " + door.px() + " " + door.py() + " 0 minecraft:stone", "power 0 64 -1 on", "tick 2");
            assertTrue(blocked.contains("cannot open: the door area is obstructed or unavailable."), door.id() + blocked);
            assertEquals("0", play.property(0, 64, 0, "animation"), door.id());
            // Power is cut and restored so the door sees a fresh rising edge once the stone is
            // gone; 100 extra ticks cover the move.
            play.run("setblock " + door.px() + " " + door.py() + " 0 minecraft:air", "power 0 64 -1 off", "tick 2", "power 0 64 -1 on",
                    "tick " + (door.openTicks() + 100));
            assertEquals("2", play.property(0, 64, 0, "animation"), door.id());
            // Stone in the open passage and the player 60 blocks away: 20 ticks must pass with no
            // warning.
            play.run("setblock " + door.px() + " " + door.py() + " 0 minecraft:stone", "tp 0.5 64 60");
            assertFalse(play.run("tick 20").contains("open passage is blocked"), door.id());
            // Back at z=8.5, the warning appears within 20 ticks.
            String warned = play.run("tp 0.5 64 8.5", "tick 20");
            assertTrue(warned.contains("open passage is blocked at " + door.px() + ", " + door.py() + ", 0."), door.id() + warned);
        }
    }

    @Test
    void aRowOfTwentySecurityDoors3MovesTogetherWithoutThe21stAndLiftsAnEntityOutOfAClosingLeaf() {
        Play play = Play.start();
        play.run("creative on", "hold " + NS + "securitydoor3");
        // Twenty-one doors side by side from x=0 to x=20.
        for (int x = 0; x <= 20; x++) play.run("rightclick " + x + " 63 0 up");
        String out = play.run("rightclick 0 65 0 south", "tick 61");
        // Splitting with limit -1 gives one piece more than the matches, so subtracting 1 counts
        // the mtdend cues, which must be exactly one for the whole row.
        assertEquals(1, out.split("mtdend", -1).length - 1, "one set of cues for the row: " + out);
        for (int x = 0; x < 20; x++) assertEquals("2", play.property(x, 64, 0, "animation"), "door " + x);
        assertEquals("0", play.property(20, 64, 0, "animation"), "the 21st is not in the row");
        // The player stands in door 5's cell while door 19 is clicked, so the closing row must
        // push them up onto the leaf, at least to y=71.
        play.run("tp 5.5 64 0.5", "rightclick 19 64 0 south", "tick 61");
        for (int x = 0; x < 20; x++) assertEquals("0", play.property(x, 64, 0, "animation"), "door " + x);
        assertTrue(play.game.player.m_20186_() >= 71.0, "the player rides out on top of the leaf: " + play.game.player.m_20186_());
    }

    @Test
    void aSecurityDoor3RowWithAMovingOrObstructedMemberIsRefusedWhole() {
        Play play = Play.start();
        // Doors at x=0 and x=1 start moving together. Door 2 is placed 5 ticks later, next to the
        // moving row, and its click must be refused.
        play.run("creative on", "hold " + NS + "securitydoor3", "rightclick 0 63 -4 up", "rightclick 1 63 -4 up",
                "rightclick 0 64 -4 south", "tick 5", "rightclick 2 63 -4 up", "rightclick 2 64 -4 south", "tick 1");
        assertEquals("1", play.property(1, 64, -4, "animation"));
        assertEquals("0", play.property(2, 64, -4, "animation"), "joined a moving row, so its click is refused");

        // A stone at (1, 67, -8) blocks the second door's column, so the click on the first is
        // refused for the whole row.
        String out = play.run("rightclick 0 63 -8 up", "rightclick 1 63 -8 up", "setblock 1 67 -8 minecraft:stone",
                "rightclick 0 64 -8 south", "tick 5");
        assertTrue(out.contains("MTD cannot open: the door area is obstructed"), out);
        assertEquals("0", play.property(0, 64, -8, "animation"));
        assertEquals("0", play.property(1, 64, -8, "animation"));
    }

    @Test
    void breakingRemovesTheWholeDoorWithOneItemAndAnExplosionRemovesItToo() {
        for (Door door : ALL) {
            Play play = placed(door);
            // The scan covers the footprint plus one column to the left, at z=0.
            String scan = "scan -1 64 0 " + door.w() + " " + (64 + door.h()) + " 0";
            // Breaks the top-right cell, (w-1, 63+h), a proxy far from the controller; splitting
            // by the drop text must find exactly one drop.
            String broken = play.run("leftclick " + (door.w() - 1) + " " + (63 + door.h()) + " 0");
            assertEquals(1, broken.split("drop 1 " + NS + door.id() + " ", -1).length - 1, door.id() + broken);
            assertFalse(play.run(scan).contains(NS), door.id());
            // The door is placed again and blown up with an explosion of size 12; at most one drop
            // may appear, and nothing of the door may be left.
            String exploded = play.run("hold " + NS + door.id(), "rightclick 0 63 0 up", "explode 0 64 0 12");
            assertFalse(play.run(scan).contains(NS), door.id());
            assertTrue(exploded.split("drop 1 " + NS, -1).length - 1 <= 1, door.id() + exploded);
        }
    }
}
