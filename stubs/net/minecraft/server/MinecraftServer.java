// Stand-in for Minecraft's net.minecraft.server.MinecraftServer: owns the overworld and the data-pack resources, knows its thread, and runs a tick with Forge's level tick events around it.
package net.minecraft.server;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class MinecraftServer {
    private final ResourceManager resources = ResourceManager.classpath("data");
    private final Thread serverThread = Thread.currentThread();
    private ServerLevel overworld;

    public ServerLevel createOverworld() {
        overworld = new ServerLevel(this, Level.OVERWORLD);
        return overworld;
    }

    public ServerLevel m_129783_() {
        return overworld;
    }

    public ResourceManager m_177941_() {
        return resources;
    }

    /** Whether the caller runs on the server thread. */
    public boolean m_18695_() {
        return Thread.currentThread() == serverThread;
    }

    /** One server tick: each level ticks between its START and END level tick events. */
    public void tick() {
        // Only the overworld ticks here, and Forge's server tick events, which the game posts
        // around each server tick, are not posted.
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.START, overworld));
        overworld.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.LevelTickEvent(TickEvent.Phase.END, overworld));
    }
}
