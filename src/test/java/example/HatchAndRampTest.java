/*
 * Tests the four hatch doors and the ramp by hand clicks, redstone, breaking and placement in a
 * fresh Play session per case. Two helpers build the usual setup. raisedRamp hangs a ramp on a
 * stone at y=68 so it has room below to swing. hatch places a hatch on the floor with its
 * controller at (0, 64, 0). Most tests loop over the hatches, or over a table of cases, and
 * rebuild the world each time, so no state carries from one case to the next.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

/** Hatch doors 1–4 and the ramp, played through the example host (jobs J2, J4, J5, J13, J17). */
class HatchAndRampTest {
    /**
     * Namespace prefix for every item, block and sound id in the assertions.
     */
    private static final String MOD = "g3project_doors_reborn:";
    private static final String[] HATCHES = {"hatch_door1", "hatch_door2", "hatch_door3", "hatch_door4"};

    /** A creative player's ramp at 10 68 10 facing south, four blocks above the floor, so it has room to run. */
    private static Play raisedRamp() {
        Play play = Play.start();
        // Clicking the west face of the stone at (11, 68, 10) puts the ramp's controller at (10,
        // 68, 10), the cell the tests click and read.
        play.run("creative on", "hold " + MOD + "ramp", "setblock 11 68 10 minecraft:stone", "rightclick 11 68 10 west");
        return play;
    }

    /** A creative player's hatch placed on the floor's top face, controller at (0, 64, 0). */
    private static Play hatch(Play play, String hatch) {
        // Clicking the floor's top face at (0, 63, 0) puts the controller at (0, 64, 0); one tick
        // passes before the caller acts.
        play.run("creative on", "hold " + MOD + hatch, "rightclick 0 63 0 up", "tick 1");
        return play;
    }

    @Test
    void hatches1And4TakeTheTrapdoorsFacingAndHalf() {
        for (String hatch : new String[] {"hatch_door1", "hatch_door4"}) {
            Play play = Play.start();
            // Three placements against the stone at (0, 64, 0): the east face with extra hit
            // numbers that the first assertion expects on the upper half, then the west face, then
            // the top face.
            play.run("creative on", "hold " + MOD + hatch, "setblock 0 64 0 minecraft:stone",
                    "rightclick 0 64 0 east 0 0.3 0", "rightclick 0 64 0 west", "rightclick 0 64 0 up");
            assertEquals("east top false", facingHalfWall(play, 1, 64, 0), hatch + ": upper half of a side face");
            assertEquals("west bottom false", facingHalfWall(play, -1, 64, 0), hatch + ": lower half of a side face");
            assertEquals("south bottom true", facingHalfWall(play, 0, 65, 0), hatch + ": top face, player looking north");
        }
    }

    /**
     * Packs facing, half and wall into one string, e.g. "east top false", so one assertion checks
     * all three.
     */
    private static String facingHalfWall(Play play, int x, int y, int z) {
        return play.property(x, y, z, "facing") + " " + play.property(x, y, z, "half") + " " + play.property(x, y, z, "wall");
    }

    @Test
    void hatches2And3MountOnAWallShiftTheirOriginOrRefuse() {
        for (String hatch : new String[] {"hatch_door2", "hatch_door3"}) {
            Play play = hatch(Play.start(), hatch);
            assertEquals("true", play.property(0, 64, 0, "wall"), hatch + ": a top face mounts it upright");
            // Mounted upright on the floor, the 2x2 hatch reaches one block east and one up, so
            // (1, 65, 0) is its far proxy.
            assertEquals(MOD + hatch + "_proxy", play.id(1, 65, 0));
            // Clicking the east face of the stone at (0, 64, 5) puts the origin at (1, 64, 5);
            // laid flat, its far proxy is at (2, 64, 6).
            play.run("setblock 0 64 5 minecraft:stone", "rightclick 0 64 5 east");
            assertEquals("false", play.property(1, 64, 5, "wall"), hatch + ": a side face lays it flat");
            assertEquals(MOD + hatch + "_proxy", play.id(2, 64, 6));
            // A hatch clicked onto (4, 63, 10) would need x=5, where the stone stands, so the
            // origin moves one block west to x=3.
            play.run("setblock 5 64 10 minecraft:stone", "rightclick 4 63 10 up");
            assertEquals(MOD + hatch, play.id(3, 64, 10), hatch + ": the origin shifts away from the stone");
            // Stone at (21, 64, 20) and (20, 65, 20) blocks the cells east of and above the
            // origin, so the hatch finds no room and is refused.
            String out = play.run("setblock 21 64 20 minecraft:stone", "setblock 20 65 20 minecraft:stone", "rightclick 20 63 20 up");
            assertTrue(out.contains("result FAIL") && out.contains("Not enough free space to place this door. Required space: 2x2 blocks"),
                    hatch + ": " + out);
        }
    }

    @Test
    void hatchesOpenAndCloseByHandWithTheirSounds() {
        for (String hatch : HATCHES) {
            Play play = hatch(Play.start(), hatch);
            // 30 ticks is enough for every hatch to reach fully open (animation 2).
            String out = play.run("rightclick 0 64 0 up", "tick 30");
            assertTrue(out.contains("sound " + MOD + hatch + "_open at 0 64 0"), hatch + ": " + out);
            assertEquals("2", play.property(0, 64, 0, "animation"), hatch);
            out = play.run("rightclick 0 64 0 up", "tick 30");
            assertTrue(out.contains("sound " + MOD + hatch + "_close at 0 64 0"), hatch + ": " + out);
            assertEquals("0", play.property(0, 64, 0, "animation"), hatch);
        }
    }

    @Test
    void aClickWhileMovingIsQueuedUntilTheMoveEnds() {
        for (String hatch : HATCHES) {
            Play play = hatch(Play.start(), hatch);
            // The second click comes 2 ticks into the opening.
            play.run("rightclick 0 64 0 up", "tick 2", "rightclick 0 64 0 up");
            assertEquals("1", play.property(0, 64, 0, "animation"), hatch + ": the opening goes on");
            // 80 ticks covers the rest of the opening plus the whole queued close.
            play.run("tick 80");
            assertEquals("0", play.property(0, 64, 0, "animation"), hatch + ": then the queued close runs");
        }
        Play play = raisedRamp();
        // Same queued second click on the ramp; after 45 ticks it is already closing (animation
        // 3), and 45 more bring progress back to 0.
        play.run("rightclick 10 68 10 up", "tick 2", "rightclick 10 68 10 up");
        assertEquals("1", play.property(10, 68, 10, "animation"));
        play.run("tick 45");
        assertEquals("3", play.property(10, 68, 10, "animation"), "the ramp opens fully, then closes");
        play.run("tick 45");
        assertEquals("0", play.property(10, 68, 10, "progress"));
    }

    @Test
    void redstoneRisingEdgeTogglesAndFallingEdgeClosesAfter50Ticks() {
        // {placement, controller, powered cell next to it}
        String[][] cases = new String[HATCHES.length + 1][];
        // Each hatch's controller is at (0, 64, 0) and the power goes on its west neighbour.
        for (int i = 0; i < HATCHES.length; i++) cases[i] = new String[] {HATCHES[i], "0 64 0", "-1 64 0"};
        // The ramp's controller is at (10, 68, 10) and its powered cell is (11, 68, 8).
        cases[HATCHES.length] = new String[] {"ramp", "10 68 10", "11 68 8"};
        for (String[] c : cases) {
            Play play = c[0].equals("ramp") ? raisedRamp() : hatch(Play.start(), c[0]);
            String[] p = c[1].split(" ");
            int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), z = Integer.parseInt(p[2]);
            play.run("power " + c[2] + " on", "tick 60");
            assertEquals("2", play.property(x, y, z, "animation"), c[0] + ": a rising edge opens");
            // Power held 60 ticks means the release alone starts the close at once (animation 3).
            play.run("power " + c[2] + " off");
            assertEquals("3", play.property(x, y, z, "animation"), c[0] + ": power held 60 ticks closes on release");
            // After the close, a new rising edge opens the door again, and power released after
            // only 10 ticks leaves it open. The method name puts the threshold at 50 ticks, which
            // this test brackets with 60 and 10.
            play.run("tick 60", "power " + c[2] + " on", "tick 10", "power " + c[2] + " off", "tick 60");
            assertEquals("2", play.property(x, y, z, "animation"), c[0] + ": a 10-tick pulse leaves it open");
        }
    }

    @Test
    void raisedHatchCellsTakeBlocksAndKeepTheirWater() {
        // {hatch, a raised cell of the open hatch}
        String[][] cases = {{"hatch_door2", "0 65 1"}, {"hatch_door3", "0 65 1"}, {"hatch_door4", "0 64 1"}};
        for (String[] c : cases) {
            String[] p = c[1].split(" ");
            int x = Integer.parseInt(p[0]), y = Integer.parseInt(p[1]), z = Integer.parseInt(p[2]);
            Play play = Play.start();
            // The water is set before the hatch is placed, so the open hatch moves into a water
            // cell.
            play.run("setblock " + c[1] + " minecraft:water");
            hatch(play, c[0]).run("rightclick 0 64 0 up", "tick 30");
            assertEquals("true", play.property(x, y, z, "waterlogged"), c[0] + ": the raised part keeps the water");
            play.run("rightclick 0 64 0 up", "tick 30");
            assertEquals("minecraft:water", play.id(x, y, z), c[0] + ": the water stays when it closes");
            // The hatch is opened again, a stone is placed by clicking the raised cell, and then
            // the hatch is closed; the raised cell must end up holding that stone.
            play.run("rightclick 0 64 0 up", "tick 30", "hold minecraft:stone", "rightclick " + c[1] + " up",
                    "rightclick 0 64 0 up", "tick 30");
            assertEquals("minecraft:stone", play.id(x, y, z), c[0] + ": a block built in the raised cell stays");
        }
    }

    @Test
    void rampPlacesItsFrameOrRefuses() {
        Play play = Play.start();
        play.run("creative on", "hold " + MOD + "ramp", "rightclick 0 63 0 up");
        assertEquals("south", play.property(0, 64, 0, "facing"));
        int proxies = 0;
        // The 4 x 7 area from x=-3..0 and z=-6..0 holds 28 cells. The controller takes (0, 64, 0),
        // so 27 of them must be proxies.
        for (int x = -3; x <= 0; x++) for (int z = -6; z <= 0; z++) if (play.id(x, 64, z).equals(MOD + "ramp_proxy")) proxies++;
        assertEquals(27, proxies, "a 4 x 7 frame");
        // The far corner proxy's Controller value must equal what m_121878_ gives for the
        // controller's position, so each proxy can lead back to its controller.
        assertEquals(new BlockPos(0, 64, 0).m_121878_(), play.nbt(-3, 64, -6).m_128454_("Controller"));
        // Stone at x=19 and x=21, at heights 64 and 65, hems in (20, 64, 20) on both sides, so no
        // 4 x 7 frame fits.
        String out = play.run("setblock 19 64 20 minecraft:stone", "setblock 21 64 20 minecraft:stone",
                "setblock 19 65 20 minecraft:stone", "setblock 21 65 20 minecraft:stone", "rightclick 20 63 20 up");
        assertTrue(out.contains("result FAIL") && out.contains("Not enough space for the ramp. Required frame: 4 x 7 blocks."), out);
    }

    @Test
    void rampRunsByHandWithItsSoundOrSaysItIsObstructed() {
        Play play = Play.start();
        // A ramp placed on the floor has no room below, so the click is refused and it stays at
        // animation 0.
        String out = play.run("creative on", "hold " + MOD + "ramp", "rightclick 0 63 0 up", "rightclick 0 64 0 up");
        assertTrue(out.contains("The ramp is obstructed. Clear the space below and in front of it."), out);
        assertEquals("0", play.property(0, 64, 0, "animation"));
        play = raisedRamp();
        // The ramp's progress counts ticks: 20 after 20 ticks, and 40 with animation 2 after 40,
        // so it opens in 40 ticks.
        out = play.run("rightclick 10 68 10 up", "tick 20");
        assertTrue(out.contains("sound " + MOD + "ramp at 10 68 10"), out);
        assertEquals("20", play.property(10, 68, 10, "progress"));
        play.run("tick 20");
        assertEquals("40", play.property(10, 68, 10, "progress"));
        assertEquals("2", play.property(10, 68, 10, "animation"));
    }

    @Test
    void closingRampLiftsAnEntityOnTheServerAndTheLocalPlayerOnTheClient() {
        Play play = raisedRamp();
        // The ramp opens for 45 ticks, then an entity is spawned above it and given 10 ticks to
        // fall onto the open surface.
        play.run("rightclick 10 68 10 up", "tick 45", "entity 8.5 70 5.5", "tick 10");
        // Finds the spawned entity as the Game.Marker instance among all entities in the level.
        Entity rider = play.game.level.allEntities().stream().filter(e -> e instanceof Game.Marker).findFirst().orElseThrow();
        double surface = rider.m_20186_();
        assertTrue(surface < 66, "the entity fell onto the open ramp: " + surface);
        // The player is put on the same surface beside the entity; closing the ramp then lifts
        // both to y=69.
        play.run("tp 9.5 " + surface + " 5.5", "rightclick 10 68 10 up", "tick 45");
        assertEquals(69.0, rider.m_20186_(), 0.01, "the server carried the entity up");
        assertEquals(69.0, play.game.localPlayer.m_20186_(), 0.01, "the client kept the local player on the surface");
    }

    @Test
    void breakingAnyPartRemovesTheWholeAndDropsItThroughItsLootTable() {
        // {hatch or ramp, the part broken, the controller}
        String[][] cases = {{"hatch_door1", "0 64 0", "0 64 0"}, {"hatch_door2", "1 65 0", "0 64 0"},
                {"hatch_door3", "1 65 0", "0 64 0"}, {"hatch_door4", "0 64 1", "0 64 0"}, {"ramp", "8 68 6", "10 68 10"}};
        for (String[] c : cases) {
            Play play = c[0].equals("ramp") ? raisedRamp() : hatch(Play.start(), c[0]);
            // Hatch 4 is opened first, because (0, 64, 1) holds one of its parts only while it is
            // open.
            if (c[0].equals("hatch_door4")) play.run("rightclick 0 64 0 up", "tick 30");
            String out = play.run("creative off", "hold minecraft:iron_pickaxe", "leftclick " + c[1]);
            assertTrue(out.contains("drop 1 " + MOD + c[0] + " at " + c[2]), c[0] + ": " + out);
            // The scan box runs from (-5, 64, -5) to (12, 70, 12), covering every setup used here,
            // including the raised ramp.
            assertFalse(play.run("scan -5 64 -5 12 70 12").contains(MOD), c[0] + ": nothing of it is left");
        }
    }

    @Test
    void withoutThePickaxeNothingDrops() {
        // The controller broken by hand, and a ramp proxy (which checks the tool itself).
        for (String[] c : new String[][] {{"hatch_door1", "0 64 0"}, {"ramp", "8 68 6"}}) {
            Play play = c[0].equals("ramp") ? raisedRamp() : hatch(Play.start(), c[0]);
            // Breaking with a stone in hand instead of the pickaxe still removes the whole door,
            // but nothing drops.
            String out = play.run("creative off", "hold minecraft:stone", "leftclick " + c[1]);
            assertFalse(out.contains("drop"), c[0] + ": " + out);
            assertFalse(play.run("scan -5 64 -5 12 70 12").contains(MOD), c[0]);
        }
    }
}
