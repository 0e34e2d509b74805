/*
 * Checks the simplest placement: holding lab_door1, facing north and clicking the top of 0 63 0
 * must consume the click and leave a south-facing controller at 0 64 0, with a multiblock_proxy
 * above it whose block entity records the controller's y and the door type.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class StartTest {
    @Test
    void placedLabDoorStandsWithItsProxy() {
        Play play = Play.start();
        String out = play.run("hold g3project_doors_reborn:lab_door1", "face north", "rightclick 0 63 0 up");
        assertTrue(out.contains("result CONSUME"), out);
        assertEquals("g3project_doors_reborn:lab_door1", play.id(0, 64, 0));
        assertEquals("south", play.property(0, 64, 0, "facing"));
        assertEquals("g3project_doors_reborn:multiblock_proxy", play.id(0, 65, 0));
        assertEquals(64, play.nbt(0, 65, 0).m_128451_("ControllerY"), "the proxy points at the controller");
        assertEquals("lab_door1", play.nbt(0, 65, 0).m_128461_("ProxyType"));
    }
}
