// Stand-in for Minecraft's net.minecraft.server.packs.resources.ResourceManager: files looked up by id under assets/ (client) or data/ (server) on the classpath, as the mod jar's built-in pack serves them.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    Optional<Resource> m_213713_(ResourceLocation location);

    default Resource m_215593_(ResourceLocation location) throws FileNotFoundException {
        return m_213713_(location).orElseThrow(() -> new FileNotFoundException(location.toString()));
    }

    /** Opens the resource as UTF-8 text; throws FileNotFoundException when it does not exist. */
    default BufferedReader m_215597_(ResourceLocation location) throws IOException {
        return m_215593_(location).m_215508_();
    }

    /** root is "assets" for client resources or "data" for server data packs. */
    static ResourceManager classpath(String root) {
        return location -> {
            // This gives the first file the class loader finds, whereas the game serves the one
            // from the highest pack.
            URL url = ResourceManager.class.getClassLoader()
                    .getResource(root + "/" + location.m_135827_() + "/" + location.m_135815_());
            return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
        };
    }
}
