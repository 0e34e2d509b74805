/*
 * Checks client drawing through Play sessions whose render and outline commands report text:
 * renderer and controller names, per-render-type vertex counts, view distance, the off-screen flag
 * and whether the vanilla block outline was cancelled.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

class ClientRenderTest {
    /**
     * Finds the first "<render type>): N vertices" entry, the render type matched literally; no
     * entry counts as 0, so a missing render type passes an == 0 check and fails a > 0 check.
     */
    private static int vertices(String render, String renderType) {
        Matcher matcher = Pattern.compile(Pattern.quote(renderType) + "\\): (\\d+) vertices").matcher(render);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : 0;
    }

    /** A door of each renderer base: frame-clipped, locally lit and a hatch renderer. */
    @Test
    void eachRendererBaseDrawsItsDoorAndFollowsItsAnimation() {
        Play play = Play.start();
        play.run("face north",
                "hold g3project_doors_reborn:lab_door3", "rightclick 0 63 0 up",
                "hold g3project_doors_reborn:ship_door", "rightclick 4 63 0 up",
                "hold g3project_doors_reborn:hatch_door3", "rightclick -4 63 0 up");
        // Columns: controller position, renderer name, controller and animation state, texture
        // whose vertex count must be positive, and view distance.
        String[][] cases = {
                {"0 64 0", "LabDoor3Renderer", "idle_controller: closed", "textures/block/lab_door3.png", "view distance 96"},
                {"4 64 0", "ShipDoorRenderer", "idle_controller: idle", "textures/block/ship_door.png", "view distance 96"},
                {"-4 64 0", "HatchDoor3Renderer", "hatch_door3_controller: idle", "textures/block/hatch_door3.png", "view distance 96"},
        };
        for (String[] c : cases) {
            String render = play.run("render " + c[0]);
            assertTrue(render.contains(c[1]) && render.contains(c[2]) && render.contains(c[4]), render);
            assertTrue(vertices(render, c[3]) > 0, render);
            assertTrue(render.contains("off-screen false"), render);
        }
        // A click on the lab door's cell plus 2 ticks is enough for its transition controller to
        // report open.
        play.run("rightclick 0 64 0 south", "tick 2");
        String opening = play.run("render 0 64 0");
        assertTrue(opening.contains("transition_controller: open"), opening);
    }

    /** The ark's frame cells are drawn from the block atlas once a frame material is chosen. */
    @Test
    void arkFrameIsDrawnInTheChosenMaterial() {
        Play play = Play.start();
        play.run("face north", "hold g3project_doors_reborn:ark", "rightclick 0 63 0 up");
        String plain = play.run("render 0 64 0");
        assertTrue(vertices(plain, "minecraft:textures/atlas/blocks.png") == 0, plain);
        // Clicking the placed ark with stone in hand sets the frame material.
        String set = play.run("hold minecraft:stone", "rightclick 0 64 0 south");
        assertTrue(set.contains("Ark frame texture updated."), set);
        String framed = play.run("render 0 64 0");
        assertTrue(vertices(framed, "minecraft:textures/atlas/blocks.png") > 0, framed);
        // Frame faces move from ark.png to the atlas, so the door texture's vertex count must
        // fall.
        assertTrue(vertices(framed, "g3project_doors_reborn:textures/block/ark.png") < vertices(plain,
                "g3project_doors_reborn:textures/block/ark.png"), framed);
    }

    /** The mod's own outlines: the ramp hides the vanilla box inside its frame, hatch 3 draws its own lines. */
    @Test
    void modOutlinesReplaceTheVanillaBox() {
        Play play = Play.start();
        play.run("face north", "hold g3project_doors_reborn:ramp", "rightclick 0 63 0 up",
                "hold g3project_doors_reborn:hatch_door3", "rightclick 6 63 0 up",
                "hold g3project_doors_reborn:bigo", "rightclick 20 63 0 up");
        // ": cancelled" carries the colon so that a "not cancelled" report never matches.
        assertTrue(play.run("outline 20 64 0 south").contains(": cancelled"), "BigO main block");
        assertTrue(play.run("outline -2 64 -3 up").contains(": cancelled"), "ramp interior");
        // The ramp outline is cancelled one cell in from the frame at -2 64 -3 but not on the edge
        // at -3 64 -3.
        assertTrue(play.run("outline -3 64 -3 up").contains("not cancelled"), "ramp frame edge");
        String hatch = play.run("outline 6 64 0 up");
        assertTrue(hatch.contains(": cancelled") && !hatch.contains("no vertices"), hatch);
    }
}
