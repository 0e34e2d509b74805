/*
 * Plays the door controller, the auto-close timer screen and the G3DoorsApi entry points through
 * scripted Play sessions, one fresh session per test. Each test places doors with place, which
 * returns the y of the door's controller cell. It links controllers with link, then drives clicks,
 * redstone, ticks and "api" commands. The results are read back from action-bar text, block-state
 * properties and block NBT. The last test also calls the API directly from a second thread to
 * check its thread guard.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import hu.zennerel.api.DoorCommandResult;
import hu.zennerel.api.DoorLookupStatus;
import hu.zennerel.api.G3DoorsApi;

import java.util.concurrent.atomic.AtomicReference;

import net.minecraft.core.BlockPos;

import org.junit.jupiter.api.Test;

class ControllerTimerApiTest {
    /**
     * Joins coordinates with single spaces for Play's command strings, e.g. at(0, 64, 0) gives "0
     * 64 0".
     */
    private static String at(int x, int y, int z) {
        return x + " " + y + " " + z;
    }

    /** Places a door with its controller cell at (x, 64, z), facing south; a ramp is raised to y=71 over a gap. */
    private static int place(Play play, String item, int x, int z) {
        // The ramp needs a block face at y=70 to be placed on, so a stone is set there, used and
        // cleared again, which leaves the ramp hanging over the gap with its controller at y=71.
        if (item.equals("ramp")) {
            play.run("setblock " + at(x, 70, z) + " minecraft:stone", "hold g3project_doors_reborn:ramp",
                    "rightclick " + at(x, 70, z) + " up", "setblock " + at(x, 70, z) + " minecraft:air");
            return 71;
        }
        // Every other door goes on the floor's top face at y=63, so its controller cell is y=64.
        play.run("face north", "hold g3project_doors_reborn:" + item, "rightclick " + at(x, 63, z) + " up");
        return 64;
    }

    /** Selects the door by clicking the given part with the controller item, then places the controller on (cx, 63, cz). */
    private static String link(Play play, String part, int cx, int cz) {
        // Returns the output of all three commands, so callers can search it for the action-bar
        // reply to the placement.
        return play.run("hold g3project_doors_reborn:door_controller", "rightclick " + part + " south",
                "rightclick " + at(cx, 63, cz) + " up");
    }

    private static boolean open(Play play, int x, int y, int z) {
        // Counts a door as open when it reports animation 2 or open=true, so kinds that expose
        // either property pass. A door still closing (animation 3) already counts as not open.
        return "2".equals(play.property(x, y, z, "animation")) || "true".equals(play.property(x, y, z, "open"));
    }

    @Test
    void linkedControllerOwnsItsDoor() {
        Play play = Play.start();
        place(play, "lab_door4", 0, 0);
        // The click selects the door through its cell at y=65 above the controller. The controller
        // is placed on top of (2, 63, 2), so it sits at (2, 64, 2).
        String out = link(play, "0 65 0", 2, 2);
        assertTrue(out.contains("actionbar: Door Controller linked: X 0 Y 64 Z 0"), out);
        assertEquals(64, play.nbt(2, 64, 2).m_128469_("LinkedDoor").m_128451_("Y"));
        assertTrue(play.run("rightclick 2 64 2 up").contains("actionbar: Linked door: X 0 Y 64 Z 0"));
        // A clock click on the door and power at (-1, 65, 0), beside its upper cell, then 30
        // ticks; the linked door must not react to either.
        play.run("hold minecraft:clock", "rightclick 0 64 0 south", "power -1 65 0 on", "tick 30");
        assertEquals("0", play.property(0, 64, 0, "animation"), "hand click and redstone at the proxy are ignored");
        assertTrue(play.run("api open 0 64 0").contains("CONTROLLER_LOCKED"));
        // Breaking the door by hand; the two ticks give the controller time to see the door gone
        // before its NBT is checked.
        play.run("leftclick 0 64 0", "tick 2");
        assertFalse(play.nbt(2, 64, 2).m_128441_("LinkedDoor"), "breaking the door clears the controller");
        assertTrue(play.run("rightclick 2 64 2 up").contains("actionbar: No linked door."));
    }

    /** A branch of DoorControllerLinkHandler.toggleDoor for each kind of door: a pulse opens, the next closes. */
    @Test
    void controllerPulseTogglesEachKindOfDoor() {
        Play play = Play.start();
        play.run("creative on");
        // Each row holds the item, x, z, and an x offset for the cell clicked when linking: 0
        // clicks the controller cell, and the ark is clicked six blocks east of it.
        Object[][] doors = {{"g3_door_3x3", -40, -20, 0}, {"arch_door", -20, -20, 0}, {"tech_door1", 0, -20, 0},
                {"silo_door", 25, -20, 0}, {"ark", -40, 20, 6}, {"hatch_door2", -10, 20, 0}, {"iron_door_1", 5, 20, 0},
                {"ramp", 25, 20, 0}};
        for (Object[] door : doors) {
            int x = (int) door[1], z = (int) door[2];
            int y = place(play, (String) door[0], x, z);
            // Each controller goes six blocks south of its door, on (x, 63, z+6), so it lands at
            // (x, 64, z+6).
            link(play, at(x + (int) door[3], y, z), x, z + 6);
            for (boolean opens : new boolean[] {true, false}) {
                // Power goes on the cell above the controller. The 400 ticks let the slowest kind
                // finish its move, and power is switched off again so the second pass is a fresh
                // rising edge: the first pass must open, the second close.
                play.run("power " + at(x, 65, z + 6) + " on", "tick 400", "power " + at(x, 65, z + 6) + " off");
                assertEquals(opens, open(play, x, y, z), door[0] + (opens ? " opens" : " closes"));
            }
        }
    }

    @Test
    void timerScreenSetsTheDoorAndClosesItAfterTheDelay() {
        Play play = Play.start();
        place(play, "lab_door4", 0, 0);
        // Standing at z=3.5 in front of the door and sneaking with a clock opens the timer screen
        // instead of moving the door.
        play.run("tp 0.5 64 3.5", "hold minecraft:clock", "sneak on", "rightclick 0 65 0 south");
        assertTrue(play.run("screen show").contains("DoorTimerScreen \"Door auto-close\""));
        // Types 30, flips the auto-close toggle to enabled, then applies; the NBT checks below
        // confirm both values were stored.
        String out = play.run("screen type 30", "screen press AUTO-CLOSE  /  DISABLED", "screen press APPLY SETTINGS");
        assertTrue(out.contains("actionbar: Auto-close set to 30 seconds."), out);
        assertTrue(play.nbt(0, 64, 0).m_128471_("AutoCloseEnabled"));
        assertEquals(30, play.nbt(0, 64, 0).m_128451_("AutoCloseSeconds"));
        // At 20 ticks per second, 600 ticks is 30 s. The assertion below expects the door still
        // open after 29 s of being fully open, which puts full opening at tick 20. Thirty more
        // ticks reach 31 s, where open() must already report not open.
        play.run("sneak off", "rightclick 0 64 0 south", "tick 600");
        assertEquals("2", play.property(0, 64, 0, "animation"), "still open 29 s after fully open, past the built-in 5 s");
        play.run("tick 30");
        assertFalse(open(play, 0, 64, 0), "closed 30 s after fully open");
    }

    /** The API on each kind of door: the snapshot, then an accepted open and close that move it. */
    @Test
    void apiFindsAndMovesEachKindOfDoor() {
        Play play = Play.start();
        // Nine kinds, each placed at its own x and z so their frames do not overlap.
        Object[][] doors = {{"g3_door_3x3", -40, -20}, {"arch_door", -20, -20}, {"tech_door1", 0, -20},
                {"silo_door", 25, -20}, {"securitydoor3", -40, 20}, {"hatch_door2", -10, 20}, {"iron_trapdoor_1", 5, 20},
                {"iron_door_1", 15, 20}, {"ramp", 30, 20}};
        for (Object[] door : doors) {
            int x = (int) door[1], z = (int) door[2];
            // place returns the controller's y, so pos names the controller cell for both the
            // floor doors and the raised ramp.
            String pos = at(x, place(play, (String) door[0], x, z), z);
            String found = play.run("api find " + pos);
            assertTrue(found.contains("status=FOUND") && found.contains("doorType=g3project_doors_reborn:" + door[0])
                    && found.contains("phase=CLOSED"), found);
            assertTrue(play.run("api open " + pos).contains("api open: ACCEPTED"), door[0] + " open");
            // 400 ticks gives every kind time to finish moving before phase is read again.
            assertTrue(play.run("tick 400", "api find " + pos).contains("phase=OPEN"), door[0] + " opened");
            assertTrue(play.run("api toggle " + pos).contains("api toggle: ACCEPTED"), door[0] + " toggle");
            assertTrue(play.run("tick 400", "api find " + pos).contains("phase=CLOSED"), door[0] + " closed");
        }
        for (String item : new String[] {"lab_door2", "lab_door3"}) {
            // Positions 40 and 45 keep these doors clear of the ones placed above.
            int x = item.equals("lab_door2") ? 40 : 45;
            String pos = at(x, place(play, item, x, 0), 0);
            // Splitting with limit -1 on the ACCEPTED pattern gives 3 pieces only when both the
            // open and the close after 70 ticks were accepted.
            assertTrue(play.run("api open " + pos, "tick 70", "api close " + pos).split("api \\w+: ACCEPTED", -1).length == 3,
                    item + " starts its move on a later tick");
        }
    }

    /** The refusals of placing a linked controller, and the link's clean-up. */
    @Test
    void controllerLinkRefusalsAndCleanUp() {
        Play play = Play.start();
        place(play, "lab_door4", 0, 0);
        play.run("creative on");
        link(play, "0 64 0", 2, 2);
        // Creative mode keeps the held controller and its link, so these place three more
        // controllers linked to the same door, four in all with (2, 64, 2).
        play.run("rightclick 3 63 2 up", "rightclick 4 63 2 up", "rightclick 5 63 2 up");
        // A fifth controller is refused by the limit of four, and the assertion after it checks
        // that it was left without a link.
        String out = play.run("rightclick 6 63 2 up");
        assertTrue(out.contains("actionbar: This door is already linked to 4 controllers."), out);
        assertFalse(play.nbt(6, 64, 2).m_128441_("LinkedDoor"));
        // (40, 64, 40) lies about 56.6 blocks from the door in straight-line distance, past the 50
        // named in the reply.
        out = play.run("rightclick 40 63 40 up");
        assertTrue(out.contains("actionbar: The linked door is too far away. Max range: 50 blocks."), out);
        // Rewrites the Dimension string under LinkedDoor in the held item's tag to
        // minecraft:the_nether, so the next placement reads a link from another dimension.
        play.game.player.m_21205_().m_41783_().m_128469_("LinkedDoor").m_128359_("Dimension", "minecraft:the_nether");
        out = play.run("rightclick 7 63 2 up");
        assertTrue(out.contains("actionbar: Door link belongs to another dimension or is outdated. Select the door again."), out);

        // Survival mode again, so each left click breaks a controller; x from 2 to 5 covers all
        // four linked ones.
        play.run("creative off");
        for (int x = 2; x <= 5; x++) play.run("leftclick " + at(x, 64, 2));
        play.run("hold minecraft:clock", "rightclick 0 64 0 south", "tick 2");
        // Animation 1 means the clock click started the door moving, which the linked door refused
        // earlier in this test.
        assertEquals("1", play.property(0, 64, 0, "animation"), "with its controllers broken the door takes hand clicks");

        link(play, "0 64 0", 2, 2);
        // Setting air removes the door without breaking it by hand, so only the controller's own
        // click can find that the link is stale.
        play.run("setblock 0 64 0 minecraft:air");
        out = play.run("rightclick 2 64 2 up");
        assertTrue(out.contains("actionbar: Linked door not found. Link cleared."), out);
    }

    /** A linked door is set through its controller only, and the screen applies only 1..3600 s. */
    @Test
    void timerRefusals() {
        Play play = Play.start();
        place(play, "lab_door4", 0, 0);
        link(play, "0 64 0", 2, 2);
        play.run("tp 0.5 64 3.5", "hold minecraft:clock", "sneak on");
        // With the controller linked, a sneaking clock click on the door itself is turned away and
        // opens no screen.
        String out = play.run("rightclick 0 64 0 south");
        assertTrue(out.contains("actionbar: Configure this door's timer through its linked Door Controller."), out);
        assertTrue(play.run("screen show").contains("no screen open"));
        play.run("rightclick 2 64 2 up");
        assertTrue(play.run("screen show").contains("Linked Door Controller"));
        // 0 and 3601 sit just outside the accepted range 1..3600; each must leave APPLY inactive
        // and show the range hint.
        for (String seconds : new String[] {"0", "3601"}) {
            out = play.run("screen type " + seconds);
            assertTrue(out.contains("button \"APPLY SETTINGS\" inactive") && out.contains("Enter a delay between 1 and 3600 seconds"), out);
            assertTrue(play.run("screen press APPLY SETTINGS").contains("button inactive"));
        }
        // The stored delay is still 5 after both refusals, so neither value was written.
        assertEquals(5, play.nbt(0, 64, 0).m_128451_("AutoCloseSeconds"));
        play.run("screen type 3600", "screen press APPLY SETTINGS");
        assertEquals(3600, play.nbt(0, 64, 0).m_128451_("AutoCloseSeconds"));
    }

    @Test
    void apiResultCodes() throws InterruptedException {
        Play play = Play.start();
        place(play, "g3_door_3x3", 0, 0);
        place(play, "hatch_door2", 10, 0);
        // This ramp sits right on the floor with no gap below it, which is why opening it is
        // refused as OBSTRUCTED.
        play.run("hold g3project_doors_reborn:ramp", "rightclick -10 63 0 up");
        place(play, "lab_door4", 10, 20);
        link(play, "10 64 20", 10, 26);
        assertTrue(play.run("api open 0 64 0").contains("ACCEPTED"));
        // The 3x3 door is still moving from the open just accepted, and it cannot queue a close.
        assertTrue(play.run("api close 0 64 0").contains("BUSY"), "a door that cannot queue is busy while moving");
        // After 400 ticks the door is fully open, so a second open changes nothing.
        assertTrue(play.run("tick 400", "api open 0 64 0").contains("ALREADY_IN_STATE"));
        assertTrue(play.run("api open 10 64 0").contains("ACCEPTED"));
        // The hatch, unlike the 3x3 door, takes the close as a new target while still opening.
        assertTrue(play.run("api close 10 64 0").contains("QUEUED"), "a hatch takes a new target while moving");
        assertTrue(play.run("api open -10 64 0").contains("OBSTRUCTED"), "the ramp swings down into the floor");
        assertTrue(play.run("api toggle 10 64 20").contains("CONTROLLER_LOCKED"));
        assertTrue(play.run("api find 0 63 5").contains("status=UNSUPPORTED"), "minecraft:stone");
        assertTrue(play.run("api open 0 63 5").contains("UNSUPPORTED"));
        // x=1000 is outside the area the session has loaded, which the test expects to come back
        // as UNLOADED.
        assertTrue(play.run("api find 1000 64 0").contains("status=UNLOADED"));
        assertTrue(play.run("api open 1000 64 0").contains("UNLOADED"));
        // AtomicReference carries the results out of the worker thread; join() below makes its
        // writes visible to this thread before they are read.
        AtomicReference<Object> find = new AtomicReference<>();
        AtomicReference<Object> open = new AtomicReference<>();
        Thread other = new Thread(() -> {
            find.set(G3DoorsApi.findDoor(play.game.level, new BlockPos(0, 64, 0)).status());
            open.set(G3DoorsApi.requestOpen(play.game.level, new BlockPos(0, 64, 0)));
        });
        other.start();
        other.join();
        assertEquals(DoorLookupStatus.WRONG_THREAD, find.get());
        assertEquals(DoorCommandResult.WRONG_THREAD, open.get());
        // Removing only the block entity leaves the door block in place without its state holder.
        play.game.level.removeBlockEntity(new BlockPos(0, 64, 0));
        assertTrue(play.run("api close 0 64 0").contains("INVALID_STATE"), "a door without its block entity");
    }
}
