// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManagerReloadListener: only the members this mod calls, worked out from its callers.
package net.minecraft.server.packs.resources;

/** Called after every resource reload. */
@FunctionalInterface
public interface ResourceManagerReloadListener {
    void m_6213_(ResourceManager resourceManager);
}
