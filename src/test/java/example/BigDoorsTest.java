/*
 * Tests four large multi-cell doors by driving the Play harness with command strings and reading
 * back block ids, block state properties, block NBT and the text output of each run. Every test
 * starts its own world, through place or Play.start, and checks the controller's animation
 * property as a string. Across the tests it goes from 0 after placing, to 1 right after a trigger,
 * to 2 once enough ticks pass, and for the silo to 3 on a closing pulse before returning to 0.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.AABB;

/** The big doors (ship, silo, tech door glass, ark): placing, hand use, redstone, the silo's guard, breaking. */
class BigDoorsTest {
    /**
     * Namespace prefix used both to build held item ids and in doorCells, where any block whose id
     * starts with it counts as part of a door.
     */
    private static final String MOD = "g3project_doors_reborn:";

    /** A door placed by clicking the floor under its controller; proxy is a far footprint cell; box holds the footprint. */
    private record Door(String item, int[] controller, int[] proxy, int cells, int[] box, String size) {
    }

    /**
     * The box runs from 0 64 0 to 0 65 0, so doorCells scans exactly the two cells the ship must
     * fill; size is matched against the refusal message.
     */
    private static final Door SHIP = new Door("ship_door", new int[] {0, 64, 0}, new int[] {0, 65, 0}, 2,
            new int[] {0, 64, 0, 0, 65, 0}, "1x2");
    /**
     * The box spans x -4..4 and z -18..-10 at y 64, 81 positions, but only 69 hold door blocks
     * after placing, so 12 cells inside the box stay outside the door.
     */
    private static final Door SILO = new Door("silo_door", new int[] {0, 64, -10}, new int[] {0, 64, -18}, 69,
            new int[] {-4, 64, -18, 4, 64, -10}, "9x9");
    /**
     * The box is x -1..1 by y 64..66, 9 cells all filled, with the proxy on the top east corner.
     */
    private static final Door GLASS = new Door("tech_door_glass", new int[] {0, 64, 0}, new int[] {1, 66, 0}, 9,
            new int[] {-1, 64, 0, 1, 66, 0}, "3x3");
    /**
     * The box is 13 wide, 12 high and 2 deep, 13 * 12 * 2 = 312 cells, all filled, with the
     * controller at its bottom west corner.
     */
    private static final Door ARK = new Door("ark", new int[] {-6, 64, 0}, new int[] {6, 75, 1}, 312,
            new int[] {-6, 64, 0, 6, 75, 1}, "13x12");
    private static final List<Door> ALL = List.of(SHIP, SILO, GLASS, ARK);

    /** The ark's open control: a hit in the small box in front of the controller, or a click on the control cell. */
    private static final String ARK_CONTROL_BOX = "rightclick -6 64 0 south 6 2.3 1.2";
    /**
     * Clicks the cell that placing tags with ProxyType ark_open_control.
     */
    private static final String ARK_CONTROL_CELL = "rightclick 0 66 1 south";

    /**
     * Places the door by clicking the top face of y 63 under the controller's x and z, so the
     * controller lands at y 64 and controller()[1] is not read here.
     */
    private static Play place(Door door) {
        Play play = Play.start();
        play.run("hold " + MOD + door.item(), "face north", "rightclick " + door.controller()[0] + " 63 " + door.controller()[2] + " up");
        return play;
    }

    /**
     * Reads the animation property from the controller only; proxy cells are never queried for it.
     */
    private static String animation(Play play, Door door) {
        return play.property(door.controller()[0], door.controller()[1], door.controller()[2], "animation");
    }

    private static int doorCells(Play play, Door door) {
        int[] b = door.box();
        int count = 0;
        // Bounds are inclusive, with box()[0..2] as the low corner and box()[3..5] as the high
        // one; the controller counts too, so a removed door gives 0.
        for (int x = b[0]; x <= b[3]; x++) for (int y = b[1]; y <= b[4]; y++) for (int z = b[2]; z <= b[5]; z++) {
            if (play.id(x, y, z).startsWith(MOD)) count++;
        }
        return count;
    }

    private static String at(int[] pos) {
        return pos[0] + " " + pos[1] + " " + pos[2];
    }

    @Test
    void placingFillsTheFootprintWithProxiesOfTheController() {
        for (Door door : ALL) {
            Play play = place(door);
            assertEquals(door.cells(), doorCells(play, door), door.item());
            assertEquals("0", animation(play, door), door.item());
            int[] p = door.proxy();
            // A far proxy must store its controller's x and z, which is how a click or break on it
            // is traced back.
            assertEquals(door.controller()[0], play.nbt(p[0], p[1], p[2]).m_128451_("ControllerX"), door.item());
            assertEquals(door.controller()[2], play.nbt(p[0], p[1], p[2]).m_128451_("ControllerZ"), door.item());
        }
        assertEquals("ark_open_control", place(ARK).nbt(0, 66, 1).m_128461_("ProxyType"));
    }

    @Test
    void aBlockedFootprintIsRefusedWithTheMessage() {
        for (Door door : ALL) {
            Play play = Play.start();
            // Stone in the proxy cell blocks the footprint before placing, and no door cell,
            // controller included, may appear.
            play.run("setblock " + at(door.proxy()) + " minecraft:stone");
            String out = play.run("hold " + MOD + door.item(), "face north",
                    "rightclick " + door.controller()[0] + " 63 " + door.controller()[2] + " up");
            assertTrue(out.contains("Not enough free space") && out.contains("Required space: " + door.size()), out);
            assertEquals(0, doorCells(play, door), door.item());
        }
    }

    @Test
    void shipAndGlassToggleByHandFromAnyCell() {
        for (Door door : List.of(SHIP, GLASS)) {
            Play play = place(door);
            // Toggling starts from a proxy cell while closing is sent to the controller, so both
            // ways in are covered.
            play.run("rightclick " + at(door.proxy()) + " south");
            assertEquals("1", animation(play, door), door.item());
            play.run("tick 80");
            assertEquals("2", animation(play, door), door.item());
            play.run("rightclick " + at(door.controller()) + " south", "tick 80");
            assertEquals("0", animation(play, door), door.item());
        }
    }

    @Test
    void siloNeverReactsToClicks() {
        Play play = place(SILO);
        // Clicks the controller and the middle of the footprint from above; the output serves as
        // the failure message.
        String out = play.run("rightclick 0 64 -10 up", "rightclick 0 64 -14 up", "tick 40");
        assertEquals("0", animation(play, SILO), out);
    }

    @Test
    void arkOpensByHandFromItsControlBoxOrCell() {
        for (String control : List.of(ARK_CONTROL_BOX, ARK_CONTROL_CELL)) {
            Play play = place(ARK);
            // Reference comparison is enough because the loop runs over the two constants
            // themselves; the cell click holds stone and the box click an empty hand.
            String out = play.run("hold " + (control == ARK_CONTROL_CELL ? "minecraft:stone" : "minecraft:air"), control);
            assertEquals("1", animation(play, ARK), control);
            assertTrue(out.contains("sound " + MOD + "ark_open"), out);
            assertFalse(out.contains("client sound"), "the client takes the click, so the held block is not placed: " + out);
        }
    }

    /** The open control cell stands for the whole ark: the API, a controller link, redstone and breaking. */
    @Test
    void arkControlCellIsPartOfTheArk() {
        Play play = place(ARK);
        assertTrue(play.run("api find 0 66 1").contains("status=FOUND"));
        // The door_controller item is used on the control cell and then on the floor at 4 63 8;
        // the actionbar must name the controller at -6 64 0, so the link resolves the cell to the
        // controller.
        String linked = play.run("hold " + MOD + "door_controller", "rightclick 0 66 1 south", "rightclick 4 63 8 up",
                "hold minecraft:air", ARK_CONTROL_CELL, "tick 5");
        assertTrue(linked.contains("actionbar: Door Controller linked: X -6 Y 64 Z 0"), linked);
        assertEquals("0", animation(play, ARK), "a linked ark does not open by hand");
        Play wired = place(ARK);
        // 0 66 2 lies just south of the control cell and outside the box, whose z ends at 1.
        wired.run("power 0 66 2 on", "tick 5");
        assertEquals("1", animation(wired, ARK), "redstone beside the cell");
        Play broken = place(ARK);
        // Breaking only the control cell must clear all 312 cells and drop a single ark item.
        String out = broken.run("leftclick 0 66 1");
        assertEquals(0, doorCells(broken, ARK));
        assertTrue(out.contains("drop 1 " + MOD + "ark"), out);
    }

    @Test
    void arkRefusesClicksOutsideItsControlAndNeverClosesByHand() {
        Play play = place(ARK);
        // These are the controller, the cell beside the control cell at z 0, and the far top
        // corner; none is the control.
        play.run("rightclick -6 64 0 south", "rightclick 0 66 0 south", "rightclick 6 70 1 south", "tick 5");
        assertEquals("0", animation(play, ARK));
        // After 340 ticks the ark is open, and a second click at the control box must leave it
        // open.
        play.run(ARK_CONTROL_BOX, "tick 340", ARK_CONTROL_BOX, "tick 40");
        assertEquals("2", animation(play, ARK));
    }

    @Test
    void shipGlassAndArkOpenOnARisingEdgeAndCloseOnTheFallingEdge() {
        // The cell is where power is set, the click is sent 2 ticks after power while the door
        // moves, openTicks and closeTicks are waited after power on and off, and sounds must all
        // appear in the opening output.
        record Wiring(Door door, String cell, String click, int openTicks, int closeTicks, List<String> sounds) {
        }
        // A hand click while redstone opens the door is dropped and leaves the door to redstone.
        for (Wiring w : List.of(new Wiring(SHIP, "1 64 0", "rightclick 0 64 0 south", 60, 80, List.of("ship_door_lock", "ship_door_open")),
                new Wiring(GLASS, "2 64 0", "rightclick 0 64 0 south", 60, 40, List.of("tech_door_glass")),
                new Wiring(ARK, "0 65 2", ARK_CONTROL_BOX, 340, 370, List.of("ark_open", "ark_lock", "ark_pillar", "ark_pneumatic", "ark_wings")))) {
            Play play = place(w.door());
            String opening = play.run("power " + w.cell() + " on", "tick 2", w.click(), "tick " + w.openTicks());
            assertEquals("2", animation(play, w.door()), w.door().item());
            for (String sound : w.sounds()) assertTrue(opening.contains(MOD + sound), sound + ":\n" + opening);
            play.run("power " + w.cell() + " off", "tick " + w.closeTicks());
            assertEquals("0", animation(play, w.door()), w.door().item());
        }
    }

    @Test
    void siloShortPulseOpensAndOpensTheHole() {
        Play play = place(SILO);
        // A 2-tick pulse, with the power already off before the move ends.
        play.run("power 0 64 -9 on", "tick 2", "power 0 64 -9 off", "tick 40");
        assertEquals("2", animation(play, SILO));
        // 0 64 -14 is the centre of the footprint, x 0 and z midway between -18 and -10, and
        // becomes air once open.
        assertEquals("minecraft:air", play.id(0, 64, -14));
        // The half piers and the panels over them keep to the outer side of the hole.
        for (int y : new int[] {64, 65}) {
            // The east pier at x 2 must have f_82288_ of at least 0.5 and the west pier at x -2
            // f_82291_ of at most 0.5, at both heights.
            assertTrue(shape(play, 2, y, -14).f_82288_ >= 0.5, "east pier " + y);
            assertTrue(shape(play, -2, y, -14).f_82291_ <= 0.5, "west pier " + y);
        }
    }

    private static AABB shape(Play play, int x, int y, int z) {
        // Takes the shape of the state at the cell in the test world and returns a single box from
        // it through m_83215_.
        return play.state(x, y, z).m_60812_(play.game.level, new BlockPos(x, y, z)).m_83215_();
    }

    @Test
    void siloPulseWhileOpenCloses() {
        Play play = place(SILO);
        // A second rising edge while fully open moves the animation to 3.
        play.run("power 0 64 -9 on", "tick 2", "power 0 64 -9 off", "tick 40", "power 0 64 -9 on");
        assertEquals("3", animation(play, SILO));
        play.run("power 0 64 -9 off", "tick 40");
        assertEquals("0", animation(play, SILO));
        // The centre cell is refilled with a silo proxy once the silo closes.
        assertEquals(MOD + "silo_door_proxy", play.id(0, 64, -14));
    }

    @Test
    void siloSignalHeldPastTheThresholdClosesOnRelease() {
        Play play = place(SILO);
        // Unlike the short pulse, a signal still on after 60 ticks makes its release close the
        // silo.
        play.run("power 0 64 -9 on", "tick 60");
        assertEquals("2", animation(play, SILO));
        play.run("power 0 64 -9 off", "tick 40");
        assertEquals("0", animation(play, SILO));
    }

    @Test
    void siloCloseAskedWhileOpeningRunsWhenTheOpeningEnds() {
        Play play = place(SILO);
        // The second pulse arrives 7 ticks after the first, while opening, so the door stays at 1;
        // 25 more ticks finish the opening and start the close.
        play.run("power 0 64 -9 on", "tick 2", "power 0 64 -9 off", "tick 5", "power 0 64 -9 on", "tick 2", "power 0 64 -9 off");
        assertEquals("1", animation(play, SILO));
        play.run("tick 25");
        assertEquals("3", animation(play, SILO));
        play.run("tick 40");
        assertEquals("0", animation(play, SILO));
    }

    @Test
    void openSiloRefusesBlocksInItsHoleOnItsLevelOnly() {
        Play play = place(SILO);
        play.run("power 0 64 -9 on", "tick 2", "power 0 64 -9 off", "tick 40", "hold minecraft:stone");
        // Clicking the floor under the hole at 0 63 -13 must fail and leave the air and the single
        // stone in hand.
        String out = play.run("rightclick 0 63 -13 up");
        assertTrue(out.contains("result FAIL"), out);
        assertEquals("minecraft:air", play.id(0, 64, -13));
        assertEquals(1, play.game.player.m_21205_().m_41613_(), "the stone goes back to the hand");
        // The first click gives the north-face click on 0 65 -11 a block to hit, so a stone lands
        // at 0 65 -12 above the hole; the last click places outside the footprint.
        play.run("rightclick 0 64 -11 up", "hold minecraft:stone", "rightclick 0 65 -11 north", "hold minecraft:stone",
                "rightclick 0 63 -25 up");
        assertEquals("minecraft:stone", play.id(0, 65, -12), "above the hole");
        assertEquals("minecraft:stone", play.id(0, 64, -25), "outside the hole");
    }

    @Test
    void breakingAnyCellTakesTheWholeDoorAndDropsOneItem() {
        for (Door door : ALL) {
            Play play = place(door);
            String out = play.run("leftclick " + at(door.proxy()));
            assertEquals(0, doorCells(play, door), door.item());
            // The limit of -1 keeps trailing empty pieces, so the piece count minus one is the
            // exact number of drop lines.
            assertEquals(1, out.split("drop ", -1).length - 1, out);
            assertTrue(out.contains("drop 1 " + MOD + door.item()), out);
        }
    }

    @Test
    void explodingAProxyTakesTheWholeDoor() {
        for (Door door : List.of(SHIP, SILO, GLASS)) {
            Play play = place(door);
            // The ship is blown up with power 2 and the silo and glass with power 10; the ark is
            // left to the next test.
            play.run("explode " + at(door.proxy()) + (door == SHIP ? " 2" : " 10"));
            assertEquals(0, doorCells(play, door), door.item());
        }
    }

    @Test
    void arkProxiesTakeTheControllerExplosionResistance() {
        Play play = place(ARK);
        // A power 5 blast on the control cell must leave all 312 ark cells standing.
        play.run("explode 0 66 1 5");
        assertEquals(ARK.cells(), doorCells(play, ARK));
    }
}
