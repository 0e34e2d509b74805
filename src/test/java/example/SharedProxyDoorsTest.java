package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

/**
 * The doors whose extra cells are the shared multiblock_proxy (sliding security, G3 3x3 and V2,
 * factory 1, security 1, tech 1, elevator, plasma, lab 1-6), each with its own Block and Manager
 * (jobs J1, J3, J4, J5, J6, J10). Each test places its doors in one world facing south, the
 * controller of the i-th door at 0 64 -4i, so the footprints lie apart in rows.
 */
class SharedProxyDoorsTest {
    private static final String NS = "g3project_doors_reborn:";

    /** How a door takes redstone: edges (falling closes only what redstone opened), a rising-edge toggle, or plasma's plain edges. */
    private enum Redstone { EDGE, TOGGLE, PLASMA }

    /** cells: footprint size; proxy: a proxy cell; power: a free cell next to a proxy; delay: ticks before a move starts (z = 0). */
    private record Door(String id, int cells, int[] proxy, int[] power, Redstone redstone, int delay) {
    }

    private static Door door(String id, int cells, int[] proxy, int[] power, Redstone redstone) {
        return new Door(id, cells, proxy, power, redstone, 0);
    }

    private static final int[] UP = {0, 65, 0};
    private static final int[] UP_EAST = {1, 65, 0};
    private static final int[] CONTROLLER = {0, 64, 0};
    private static final List<Door> DOORS = List.of(
            door("sliding_security_door", 4, UP_EAST, new int[] {2, 64, 0}, Redstone.EDGE),
            door("g3_door_3x3", 9, UP_EAST, new int[] {2, 64, 0}, Redstone.EDGE),
            door("g3_door_3x3_v2", 9, UP_EAST, new int[] {2, 64, 0}, Redstone.EDGE),
            door("factory_door1", 12, new int[] {-3, 65, 0}, new int[] {-4, 64, 0}, Redstone.TOGGLE),
            door("security_door1", 15, new int[] {-4, 65, 0}, new int[] {-5, 64, 0}, Redstone.TOGGLE),
            door("tech_door1", 45, new int[] {8, 66, 0}, new int[] {9, 64, 0}, Redstone.EDGE),
            door("elevator_door", 9, UP_EAST, new int[] {2, 64, 0}, Redstone.EDGE),
            door("plasma_door", 2, UP, UP_EAST, Redstone.PLASMA),
            door("lab_door1", 2, UP, UP_EAST, Redstone.EDGE),
            new Door("lab_door2", 2, UP, UP_EAST, Redstone.EDGE, 5),
            door("lab_door3", 2, UP, UP_EAST, Redstone.EDGE),
            door("lab_door4", 2, UP, UP_EAST, Redstone.EDGE),
            door("lab_door5", 2, UP, UP_EAST, Redstone.EDGE),
            door("lab_door6", 2, UP, UP_EAST, Redstone.EDGE));
    private static final List<Door> TIMED = DOORS.stream()
            .filter(door -> door.id().startsWith("lab_door") || door.id().equals("elevator_door")).toList();

    private static Play placeAll(List<Door> doors) {
        Play play = Play.start();
        play.run("face north");
        for (Door door : doors) play.run("hold " + NS + door.id(), "rightclick 0 63 " + z(doors, door) + " up");
        return play;
    }

    private static int z(List<Door> doors, Door door) {
        return -4 * doors.indexOf(door);
    }

    /** The cell pos of the door's row, as command text. */
    private static String at(List<Door> doors, Door door, int[] pos) {
        return pos[0] + " " + pos[1] + " " + (pos[2] + z(doors, door));
    }

    private static String animation(Play play, List<Door> doors, Door door) {
        return play.property(0, 64, z(doors, door), "animation");
    }

    private static int sounds(String out, String id) {
        return out.split("\nsound " + NS + id, -1).length - 1;
    }

    @Test
    void placingFillsTheFootprintWithProxiesAndABlockedFootprintRefuses() {
        Play play = placeAll(DOORS);
        for (Door door : DOORS) {
            int z = z(DOORS, door);
            assertEquals(NS + door.id(), play.id(0, 64, z));
            assertEquals("south", play.property(0, 64, z, "facing"), door.id());
            assertEquals("0", animation(play, DOORS, door), door.id());
            int proxies = 0;
            for (int x = -9; x <= 9; x++) for (int y = 64; y <= 69; y++) {
                CompoundTag tag = play.nbt(x, y, z);
                if (tag != null && door.id().equals(tag.m_128461_("ProxyType")) && tag.m_128451_("ControllerX") == 0
                        && tag.m_128451_("ControllerY") == 64 && tag.m_128451_("ControllerZ") == z) proxies++;
            }
            assertEquals(door.cells() - 1, proxies, door.id());
        }
        Play blocked = Play.start();
        for (Door door : DOORS) {
            int z = z(DOORS, door);
            String out = blocked.run("setblock " + at(DOORS, door, door.proxy()) + " minecraft:stone", "hold " + NS + door.id(),
                    "rightclick 0 63 " + z + " up");
            assertTrue(out.contains("result FAIL") && out.contains("Not enough free space to place this door."), door.id() + out);
            assertTrue(!door.id().equals("elevator_door") || out.contains("Required space: 3x3 blocks"), out);
            assertEquals("minecraft:air", blocked.id(0, 64, z), door.id());
            out = blocked.run("setblock " + at(DOORS, door, door.proxy()) + " minecraft:iron_trapdoor[waterlogged=true]", "rightclick 0 63 " + z + " up");
            assertTrue(out.contains("result FAIL"), "a waterlogged block is kept: " + door.id() + out);
        }
    }

    /** Tech door 1 ignores clicks; the others answer on the controller and on a proxy. */
    @Test
    void handOpensAndClosesWithTheDoorsSoundIgnoringClicksWhileMoving() {
        Play play = placeAll(DOORS);
        for (Door door : DOORS) {
            String controller = "rightclick " + at(DOORS, door, CONTROLLER) + " south";
            String out = play.run(controller, controller, "tick " + (door.delay() + 1));
            if (door.id().equals("tech_door1")) {
                assertTrue(out.contains("result PASS") && sounds(out, "tech_door1") == 0, out);
                assertEquals("0", animation(play, DOORS, door));
                continue;
            }
            assertEquals(1, sounds(out, door.id()), door.id() + out);
            assertEquals("1", animation(play, DOORS, door), door.id());
            play.run("tick 60");
            assertEquals("2", animation(play, DOORS, door), door.id());
            out = play.run("rightclick " + at(DOORS, door, door.proxy()) + " south", "tick 60");
            assertEquals("0", animation(play, DOORS, door), door.id());
            assertEquals(1, sounds(out, door.id()), door.id() + out);
        }
    }

    /**
     * A rising edge opens and a steady signal does nothing. The falling edge closes a door redstone
     * opened (factory and security door 1 toggle on rising edges only); after a hand open only
     * plasma closes on it, and the toggling doors close on the rising edge.
     */
    @Test
    void redstoneEdgesOpenAndClose() {
        Play play = placeAll(DOORS);
        for (Door door : DOORS) play.run("power " + at(DOORS, door, door.power()) + " on");
        play.run("tick 110");
        for (Door door : DOORS) assertEquals("2", animation(play, DOORS, door), door.id());
        for (Door door : DOORS) {
            String out = play.run("setblock " + at(DOORS, door, new int[] {0, 64, 1}) + " minecraft:stone", "tick 5");
            assertEquals("2", animation(play, DOORS, door), door.id());
            assertEquals(0, sounds(out, door.id()), door.id() + out);
        }
        for (Door door : DOORS) play.run("power " + at(DOORS, door, door.power()) + " off");
        play.run("tick 110");
        for (Door door : DOORS) assertEquals(door.redstone() == Redstone.TOGGLE ? "2" : "0", animation(play, DOORS, door), door.id());

        List<Door> byHand = DOORS.stream().filter(door -> !door.id().equals("tech_door1")).toList();
        play = placeAll(byHand);
        for (Door door : byHand) play.run("rightclick " + at(byHand, door, CONTROLLER) + " south");
        play.run("tick 60");
        for (Door door : byHand) play.run("power " + at(byHand, door, door.power()) + " on");
        play.run("tick 1");
        for (Door door : byHand) play.run("power " + at(byHand, door, door.power()) + " off");
        play.run("tick 1");
        for (Door door : byHand) assertEquals(door.redstone() == Redstone.EDGE, animation(play, byHand, door).equals("2"), door.id());
    }

    /** A door redstone opened stays open over a reload and closes when the power goes. */
    @Test
    void redstoneOpenedDoorKeepsToRedstoneOverAReload() {
        List<Door> doors = DOORS.stream().filter(door -> door.redstone() == Redstone.EDGE).toList();
        Play play = placeAll(doors);
        for (Door door : doors) play.run("power " + at(doors, door, door.power()) + " on");
        play.run("tick 110", "reload", "tick 110");
        for (Door door : doors) assertEquals("2", animation(play, doors, door), door.id());
        for (Door door : doors) play.run("power " + at(doors, door, door.power()) + " off");
        play.run("tick 110");
        for (Door door : doors) assertEquals("0", animation(play, doors, door), door.id());
    }

    /** A hand click that a door drops while redstone opens it leaves the door to redstone: open while powered, shut when the power goes. */
    @Test
    void droppedClickLeavesTheDoorToRedstone() {
        List<Door> doors = DOORS.stream().filter(door -> door.redstone() == Redstone.EDGE && door.cells() <= 9).toList();
        Play play = placeAll(doors);
        for (Door door : doors) play.run("power " + at(doors, door, door.power()) + " on");
        play.run("tick 2");
        for (Door door : doors) play.run("rightclick " + at(doors, door, CONTROLLER) + " south");
        play.run("tick 130");
        for (Door door : doors) assertEquals("2", animation(play, doors, door), door.id());
        for (Door door : doors) play.run("power " + at(doors, door, door.power()) + " off");
        play.run("tick 100");
        for (Door door : doors) assertEquals("0", animation(play, doors, door), door.id());
    }

    /** An explosion that breaks one cell, a proxy or the controller, takes the whole door. */
    @Test
    void explodingOneCellTakesTheWholeDoor() {
        List<Door> doors = DOORS.stream().filter(door -> door.cells() <= 9).toList();
        for (int[] cell : List.of(UP, CONTROLLER)) {
            Play play = placeAll(doors);
            for (Door door : doors) {
                int z = z(doors, door);
                assertTrue(play.run("explode " + at(doors, door, cell) + " 2").contains("exploded"), door.id());
                assertFalse(play.run("scan -9 64 " + z + " 9 69 " + z).contains(NS), door.id());
            }
        }
    }

    /** Lab doors and the elevator close 5 s after a hand open; plasma stays open. */
    @Test
    void handOpenedDoorClosesAfterFiveSeconds() {
        List<Door> doors = DOORS.subList(6, DOORS.size());
        Play play = placeAll(doors);
        for (Door door : doors) play.run("rightclick " + at(doors, door, CONTROLLER) + " south");
        play.run("tick 95");
        for (Door door : doors) assertEquals("2", animation(play, doors, door), door.id());
        play.run("tick 30");
        for (Door door : doors) assertEquals(door.id().equals("plasma_door"), animation(play, doors, door).equals("2"), door.id());
    }

    /** A redstone close deferred while opening is dropped when the power comes back, so a later hand open keeps its 5 s. */
    @Test
    void deferredRedstoneCloseIsDroppedWhenThePowerComesBack() {
        List<Door> doors = DOORS.subList(9, 11);
        Play play = placeAll(doors);
        for (Door door : doors) {
            String power = "power " + at(doors, door, door.power());
            String click = "rightclick " + at(doors, door, CONTROLLER) + " south";
            play.run(power + " on", "tick 10", power + " off", "tick 10", power + " on", "tick 60", power + " off", "tick 60",
                    click, "tick 63", click, "tick 63");
            assertEquals("2", animation(play, doors, door), door.id());
        }
    }

    /** With the optional timer on (set in its screen, 30 s) the built-in 5 s close stands aside. */
    @Test
    void builtInCloseWaitsWhileTheOptionalTimerIsOn() {
        Play play = placeAll(TIMED);
        play.run("hold minecraft:clock");
        for (Door door : TIMED) {
            play.run("tp 0.5 64 " + (z(TIMED, door) + 3.5), "sneak on", "rightclick " + at(TIMED, door, CONTROLLER) + " south");
            assertTrue(play.run("screen show").contains("AUTO-CLOSE  /  DISABLED"), door.id());
            String out = play.run("screen type 30", "screen press AUTO-CLOSE  /  DISABLED", "screen press APPLY SETTINGS");
            assertTrue(out.contains("Auto-close set to 30 seconds."), door.id() + out);
            play.run("sneak off", "rightclick " + at(TIMED, door, CONTROLLER) + " south");
        }
        play.run("tick 120");
        for (Door door : TIMED) assertEquals("2", animation(play, TIMED, door), door.id());
    }

    /** Lab doors 1-3 placed side by side mirror and follow each other by redstone and by hand. */
    @Test
    void labDoorPairsMoveTogether() {
        List<Door> doors = DOORS.subList(8, 11);
        Play play = placeAll(doors);
        for (Door door : doors) play.run("hold " + NS + door.id(), "rightclick 1 63 " + z(doors, door) + " up");
        for (Door door : doors) {
            assertEquals("true", play.property(1, 64, z(doors, door), "mirrored"), door.id());
            play.run("power " + at(doors, door, new int[] {2, 64, 0}) + " on");
        }
        play.run("tick 60");
        for (Door door : doors) assertEquals("2", animation(play, doors, door), door.id());
        for (Door door : doors) play.run("power " + at(doors, door, new int[] {2, 64, 0}) + " off");
        play.run("tick 60");
        for (Door door : doors) assertEquals("0", animation(play, doors, door), door.id());
        for (Door door : doors) play.run("rightclick " + at(doors, door, new int[] {1, 64, 0}) + " south");
        play.run("tick 60");
        for (Door door : doors) assertEquals("2", animation(play, doors, door), door.id());
    }

    /** Breaking a proxy or the controller removes the whole door with one item; a door saved mid-move reloads settled. */
    @Test
    void breakingRemovesTheWholeDoorAndReloadSettlesAMove() {
        Play play = placeAll(DOORS);
        for (Door door : DOORS) {
            int z = z(DOORS, door);
            for (int[] cell : List.of(door.proxy(), CONTROLLER)) {
                String out = play.run("leftclick " + at(DOORS, door, cell));
                assertEquals(1, out.split("drop ", -1).length - 1, door.id() + out);
                assertTrue(out.contains("drop 1 " + NS + door.id() + " at 0 64 " + z), door.id() + out);
                assertFalse(play.run("scan -9 64 " + z + " 9 69 " + z).contains(NS), door.id());
                play.run("hold " + NS + door.id(), "rightclick 0 63 " + z + " up");
            }
        }
        // Lab door 2 starts its move 5 ticks late, so it is started first.
        for (Door door : DOORS) {
            if (door.delay() > 0) play.run("rightclick " + at(DOORS, door, CONTROLLER) + " south", "tick " + door.delay());
        }
        for (Door door : DOORS) {
            if (door.delay() == 0) play.run(door.id().equals("tech_door1") ? "power " + at(DOORS, door, door.power()) + " on"
                    : "rightclick " + at(DOORS, door, CONTROLLER) + " south");
        }
        play.run("tick 1");
        for (Door door : DOORS) assertEquals("1", animation(play, DOORS, door), door.id());
        play.run("reload");
        for (Door door : DOORS) assertEquals("2", animation(play, DOORS, door), door.id());
    }
}
