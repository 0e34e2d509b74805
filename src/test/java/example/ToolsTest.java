/*
 * Drives the mod's tools through Play against placed doors and checks block-entity tags, printed
 * messages and rendered output. Most tests start from factoryDoor, and closed reads a proxy's
 * ClosedProfile compound, which the debug tool edits. The debug tool's clicks are rate-limited, so
 * command lists put tick 8 between uses; cooldowns pins that limit down, together with the brush's
 * 60 s wait.
 */
package example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

/** The texture brush, the frame material, the proxy detector and the proxy debug tool (J12, J18, J19). */
class ToolsTest {
    private static final String MOD = "g3project_doors_reborn:";
    private static final String FACTORY = "hold " + MOD + "factory_door1";
    private static final String TOOL = "hold " + MOD + "proxy_debug_tool";

    /** A factory door at 0 64 0 facing south: proxies at x -3..0, y 64..66, z 0. */
    private static Play factoryDoor() {
        Play play = Play.start();
        play.run(FACTORY, "face north", "rightclick 0 63 0 up");
        return play;
    }

    private static CompoundTag closed(Play play, int x, int y, int z) {
        // nbt returns null where there is no block entity, so this helper needs a cell that has
        // one, such as a proxy.
        return play.nbt(x, y, z).m_128469_("ClosedProfile");
    }

    @Test
    void brushSwitchesDoorsToTheirOriginalTexture() {
        Play play = factoryDoor();
        play.run("hold minecraft:brush", "rightclick 0 64 0 south");
        assertTrue(play.nbt(0, 64, 0).m_128471_("OriginalTexture"));
        assertTrue(play.run("render 0 64 0").contains("textures/block/factory_door1_original.png"));
        // A damage value of 1 after one use; cooldowns expects 2 after one more survival use
        // followed by two creative ones.
        assertEquals(1, play.game.player.m_21205_().m_41773_(), "the brush loses durability");
        // A click on the proxy at 0 65 0 hits the same door's cooldown, so proxies forward brush
        // use too.
        assertTrue(play.run("rightclick 0 65 0 south").contains("You can change the texture again in 60 seconds."));

        // A plasma door at x 4 in the same world; its texture switch shows as a block-state
        // property rather than NBT.
        play.run("hold " + MOD + "plasma_door", "rightclick 4 63 0 up", "hold minecraft:brush", "rightclick 4 64 0 south");
        assertEquals("true", play.property(4, 64, 0, "original_texture"));
    }

    @Test
    void fullBlockSetsArkAndBigOFrameMaterial() {
        Play play = Play.start();
        // Ark at 0 64 0 (top frame row y=75), BigO at -30 64 20 (top frame row y=76), both facing south.
        play.run("face north", "hold " + MOD + "ark", "rightclick 0 63 0 up", "hold " + MOD + "bigo", "rightclick -30 63 20 up");
        // Each row holds the door name, its controller position (where FrameMaterial is stored)
        // and the frame cell that is clicked.
        for (String[] door : new String[][] {{"Ark", "0 64 0", "6 75 0"}, {"BigO", "-30 64 20", "-24 76 20"}}) {
            String[] c = door[1].split(" ");
            int x = Integer.parseInt(c[0]), y = Integer.parseInt(c[1]), z = Integer.parseInt(c[2]);
            assertTrue(play.run("hold minecraft:stone", "rightclick " + door[2] + " south").contains(door[0] + " frame texture updated."));
            assertEquals("minecraft:stone", play.nbt(x, y, z).m_128461_("FrameMaterial"));
            assertTrue(play.run("render " + door[1]).contains("minecraft:textures/atlas/blocks.png"), "frame drawn in stone");
            // A slab is refused and the stored material stays stone.
            assertTrue(play.run("hold minecraft:oak_slab", "rightclick " + door[2] + " south").contains("Use a full block to change the frame texture."));
            assertEquals("minecraft:stone", play.nbt(x, y, z).m_128461_("FrameMaterial"));
            assertTrue(play.run("hold minecraft:air", "sneak on", "rightclick " + door[2] + " south", "sneak off")
                    .contains(door[0] + " frame texture restored."));
            assertEquals("", play.nbt(x, y, z).m_128461_("FrameMaterial"));
        }
    }

    @Test
    void detectorFindsAndRemovesOrphanProxies() {
        Play play = factoryDoor();
        // A lab door at x 3 keeps its own proxy, while stone over the factory controller leaves
        // its 11 proxies (12 cells minus the controller) without a controller.
        play.run("hold " + MOD + "lab_door1", "rightclick 3 63 0 up", "setblock 0 64 0 minecraft:stone");
        String out = play.run("hold " + MOD + "proxy_detector", "rightclick air", "frame");
        assertTrue(out.contains("Found 11 orphan proxy block(s)."), out);
        // 264 vertices are 11 boxes of 12 edges with 2 vertices each.
        assertTrue(out.contains("lines: 264 vertices"), "11 highlight boxes: " + out);
        assertTrue(play.run("sneak on", "rightclick air").contains("Removed 11 orphan proxy block(s)."));
        // -3 66 0 was a factory proxy, so its removal shows the sneaking click cleared the
        // orphans.
        assertEquals("minecraft:air", play.id(-3, 66, 0));
        assertEquals(MOD + "multiblock_proxy", play.id(3, 65, 0), "the lab door's proxy has its controller");
    }

    @Test
    void debugToolEditsProfilesAndSavesThemAsDefaults() {
        Play play = factoryDoor();
        String out = play.run("creative on", TOOL, "rightclick -1 64 0 south", "tick 8", "rightclick air",
                "rightclick -1 64 0 up", "tick 8", "rightclick air", "rightclick air", "rightclick -1 64 0 south");
        assertTrue(out.contains("Proxy closed: move") && out.contains("Proxy debug mode: grow") && out.contains("Proxy closed is passable."), out);
        CompoundTag edited = closed(play, -1, 64, 0);
        // 1.0625 is the full height of 1 plus one 0.0625 step.
        assertEquals(1.0625, edited.m_128459_("MaxY"), "grown one step");
        assertTrue(edited.m_128471_("Passable"));
        assertTrue(play.run("leftclick -2 64 0").contains("Proxy closed profile removed."));
        // The left click removes only the profile: the proxy's block entity remains and its closed
        // profile is switched off.
        assertFalse(closed(play, -2, 64, 0).m_128471_("Enabled"), "the proxy stays; its closed profile is off");
        // The door is opened through the api and given 100 ticks to finish, so the next edit
        // applies to the open profile.
        play.run("api open 0 64 0", "tick 100", "tick 8", "rightclick air", "rightclick air", "rightclick -3 64 0 east");
        assertEquals(1.0625, play.nbt(-3, 64, 0).m_128469_("OpenProfile").m_128459_("MaxX"), "the open profile is edited while open");

        assertTrue(play.run("tick 8", "sneak on", "rightclick air", "sneak off").contains("Saved 2 proxy profiles."));
        // A second factory door with its controller at 10 64 0 has its proxies at x 7..10, so x 9
        // and x 8 sit at the same offsets as the edited -1 and -2 of the first door.
        play.run("reload", FACTORY, "rightclick 10 63 0 up");
        assertEquals(edited, closed(play, 9, 64, 0), "the next door gets the saved profile");
        assertFalse(closed(play, 8, 64, 0).m_128471_("Enabled"), "and the removed one");
    }

    @Test
    void arkSaveKeepsOnlyTheLatestProxySet() {
        Play play = Play.start();
        play.run("face north", "hold " + MOD + "ark", "rightclick 0 63 0 up", "creative on", TOOL,
                "rightclick 6 70 0 south", "tick 8", "sneak on", "rightclick air", "sneak off");
        // The second save is made without the proxy at 3 65 1; the first had it.
        play.run("setblock 3 65 1 minecraft:air", "tick 8", "sneak on", "rightclick air", "sneak off");
        // The new ark at 20 64 20 is 20 blocks east and 20 south of the first, so 23 65 21 matches
        // the removed 3 65 1, and 24 65 21 matches a proxy that was kept.
        play.run("hold " + MOD + "ark", "tp 20 64 30", "rightclick 20 63 20 up");
        assertEquals("minecraft:air", play.id(23, 65, 21), "the next ark has no proxy the last save lacked");
        assertEquals(MOD + "multiblock_proxy", play.id(24, 65, 21));
    }

    /** A proxy added in add mode comes with the next security door 1, as with a factory door. */
    @Test
    void addedProxyComesWithTheNextSecurityDoor1() {
        Play play = Play.start();
        play.run("creative on", "face north", "hold " + MOD + "security_door1", "rightclick 0 63 0 up", TOOL);
        // Four air clicks, each followed by 8 ticks for the cooldown, step the tool through its
        // modes before the proxy is added.
        for (int i = 0; i < 4; i++) play.run("rightclick air", "tick 8");
        // The proxy added at -1 67 0, above the clicked cell, must reappear at the same offset in
        // the door placed at z -10.
        play.run("rightclick -1 66 0 up", "hold " + MOD + "security_door1", "rightclick 0 63 -10 up");
        assertEquals(MOD + "multiblock_proxy", play.id(-1, 67, -10));
    }

    /** A BigO closing with its proxies still in the open pose keeps their open profile. */
    @Test
    void bigOProxyProfileFollowsTheProxyPose() {
        Play play = Play.start();
        // 240 ticks leave the BigO fully open before the tool is taken; three air clicks then step
        // the tool to the mode used on 6 76 4.
        play.run("creative on", "face north", "hold " + MOD + "bigo", "rightclick 0 63 4 up", "power 6 64 5 on", "tick 240", TOOL);
        for (int i = 0; i < 3; i++) play.run("rightclick air", "tick 8");
        play.run("rightclick 6 76 4 south", "power 6 64 5 off", "tick 5", "entity 6.5 78 4.5", "tick 20");
        String out = play.run("entities");
        // The marker spawned at y 78 ends at y 68, so it fell through the proxies the door was
        // closing over instead of landing on them.
        assertTrue(out.contains("Marker at (6.5, 68.0, 4.5)"), "falls through the passable open profile: " + out);
    }

    // ----- the rules the jobs rest on -----

    @Test
    void cooldowns() {
        Play play = factoryDoor();
        // 1199 ticks is one short of 1200, the 60 s at 20 ticks per second, so the brush is still
        // 1 second from ready.
        play.run("hold minecraft:brush", "rightclick 0 64 0 south", "tick 1199");
        assertTrue(play.run("rightclick 0 64 0 south").contains("again in 1 seconds."));
        play.run("tick 1", "rightclick 0 64 0 south");
        assertFalse(play.nbt(0, 64, 0).m_128471_("OriginalTexture"), "ready after 60 s");
        // In creative mode two clicks toggle the texture on and off again, with no wait.
        play.run("creative on", "rightclick 0 64 0 south", "rightclick 0 64 0 south");
        assertFalse(play.nbt(0, 64, 0).m_128471_("OriginalTexture"), "creative toggles without waiting");
        assertEquals(2, play.game.player.m_21205_().m_41773_(), "and without wear");

        play.run(TOOL, "rightclick -1 64 0 up", "tick 7");
        // 7 ticks fall short of the 8-tick cooldown, so the click passes without an edit.
        assertTrue(play.run("rightclick -1 64 0 up").contains("result PASS"), "8-tick cooldown");
        play.run("tick 1", "rightclick -1 64 0 up");
        // 1.125 is two 0.0625 steps above 1: the first click and the click after the cooldown each
        // grew the profile, and the blocked one did not.
        assertEquals(1.125, closed(play, -1, 64, 0).m_128459_("MaxY"));
    }

    @Test
    void debugToolIsCreativeOnly() {
        Play play = factoryDoor();
        String out = play.run(TOOL, "rightclick -1 64 0 south", "rightclick air");
        // Without creative mode the tool prints nothing about proxies and leaves the profile
        // unshaped.
        assertFalse(out.contains("Proxy"), out);
        assertFalse(closed(play, -1, 64, 0).m_128471_("HasShape"));
        play.run("leftclick -1 64 0");
        // The left click on a proxy removes the controller at 0 64 0 too, as a normal break does.
        assertEquals("minecraft:air", play.id(0, 64, 0), "a survival left click breaks the door as usual");
    }

    @Test
    void profileStaysWithinBounds() {
        Play play = factoryDoor();
        // Two air clicks step the tool to the mode that the seven clicks on the south face then
        // apply.
        play.run("creative on", TOOL, "rightclick air", "rightclick air");
        for (int i = 0; i < 7; i++) play.run("rightclick -1 64 0 south", "tick 8");
        CompoundTag shrunk = closed(play, -1, 64, 0);
        // Seven shrinking clicks would take a full block below zero thickness, but the profile
        // stops at one 0.0625 step.
        assertEquals(0.0625, shrunk.m_128459_("MaxZ") - shrunk.m_128459_("MinZ"), "never thinner than one step");
        play.run("tick 8", "rightclick air", "rightclick air", "rightclick air", "rightclick air");
        for (int i = 0; i < 65; i++) play.run("rightclick -1 64 0 down", "tick 8");
        // 65 downward moves of 0.0625 would reach -4.0625, but the move stops at -4.0.
        assertEquals(-4.0, closed(play, -1, 64, 0).m_128459_("MinY"), "moved no lower than 4 blocks");
    }
}
