/*
 * Runs Mixin without a mod loader. apply selects this class as Mixin's service and gives Mixin a
 * map-backed property store through reflection. It then bootstraps Mixin and registers the config.
 * For each target, it reads the class file from LOADER, passes the bytes through the Mixin
 * transformer, and defines the result in the loader and package of the outer class. Mixin calls
 * back into the same service instance for resources, class lookups and untransformed ClassNodes,
 * all served from LOADER. The service choice and the property store must be in place before
 * bootstrap, and each target must be defined before any code loads it.
 */
package example.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.launch.platform.container.ContainerHandleVirtual;
import org.spongepowered.asm.launch.platform.container.IContainerHandle;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.mixin.transformer.IMixinTransformerFactory;
import org.spongepowered.asm.service.IClassBytecodeProvider;
import org.spongepowered.asm.service.IClassProvider;
import org.spongepowered.asm.service.IClassTracker;
import org.spongepowered.asm.service.IGlobalPropertyService;
import org.spongepowered.asm.service.IMixinAuditTrail;
import org.spongepowered.asm.service.IPropertyKey;
import org.spongepowered.asm.service.ITransformerProvider;
import org.spongepowered.asm.service.MixinService;
import org.spongepowered.asm.service.MixinServiceAbstract;

/**
 * The game's side of Mixin, as the launcher provides it: bootstraps the real Mixin library with this
 * host as its service, adds the mod's mixin config, and defines each target class from its bytes as
 * the transformer returns them, before anything loads it. Classes are read from, and defined in, the
 * application class loader.
 */
public final class HostMixinService extends MixinServiceAbstract implements IClassProvider, IClassBytecodeProvider {
    /** The config the mod jar's manifest names in MixinConfigs (read from the classpath, i.e. src/main/resources). */
    public static final String CONFIG = "g3project_doors_reborn.mixins.json";

    /**
     * The one loader used everywhere here: class files are read from it, classes are found through
     * it, and the transformed targets end up in it because their outer classes were loaded by it.
     */
    private static final ClassLoader LOADER = HostMixinService.class.getClassLoader();

    /**
     * Bootstraps Mixin, adds the config and defines each named target class (a binary name, e.g.
     * net.minecraft.world.level.levelgen.Heightmap$Types) as the transformer returns it, in the
     * package of its outer class. Must run before anything loads a target.
     */
    public static void apply(String... targets) {
        // Set before bootstrap so that Mixin's service lookup settles on this class, which the
        // cast in the transformer step below relies on.
        System.setProperty("mixin.service", HostMixinService.class.getName());
        // Comes before MixinBootstrap.init so the property store is already installed when
        // bootstrap begins.
        usePropertyService(new Properties());
        MixinBootstrap.init();
        // Mixin reads this JSON through getResourceAsStream, so it comes from LOADER's classpath.
        Mixins.addConfiguration(CONFIG);
        IMixinTransformer transformer = ((HostMixinService) MixinService.getService())
                .getInternal(IMixinTransformerFactory.class).createTransformer();
        for (String name : targets) {
            try {
                // The same name is passed as both the raw and the transformed name because no
                // remapping is done here.
                byte[] bytes = transformer.transformClassBytes(name, name, readBytes(name));
                // Strips the text after the last '$'; for example,
                // net.minecraft.world.level.levelgen.Heightmap$Types gives
                // net.minecraft.world.level.levelgen.Heightmap. A name without '$' makes
                // lastIndexOf return -1, and substring then throws
                // StringIndexOutOfBoundsException, which the catch below does not wrap. The outer
                // class is loaded without being initialized.
                Class<?> outer = Class.forName(name.substring(0, name.lastIndexOf('$')), false, LOADER);
                // defineClass puts the bytes into the outer class's loader and package. If that
                // loader already holds a class with this name, it throws LinkageError, which is
                // why apply must run before anything touches a target.
                MethodHandles.privateLookupIn(outer, MethodHandles.lookup()).defineClass(bytes);
            } catch (IOException | ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot apply mixins to " + name, e);
            }
        }
    }

    /**
     * Mixin finds its global property service only through java.util.ServiceLoader (a launcher jar's
     * META-INF/services); the example has no such file, so it hands the service over directly.
     */
    private static void usePropertyService(IGlobalPropertyService properties) {
        try {
            // boot creates the singleton, so the static instance field read below is non-null.
            MixinService.boot();
            Field instance = MixinService.class.getDeclaredField("instance");
            instance.setAccessible(true);
            Field service = MixinService.class.getDeclaredField("propertyService");
            service.setAccessible(true);
            // instance is a static field, hence the null receiver; the property store is written
            // into the private field of the live service.
            service.set(instance.get(null), properties);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot give Mixin its property service", e);
        }
    }

    private static byte[] readBytes(String name) throws IOException {
        // Maps a binary name to a resource path, for example a.b.C$D becomes a/b/C$D.class. A null
        // stream is permitted by try-with-resources and is handled on the next line.
        try (InputStream in = LOADER.getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new IOException("No class file for " + name);
            return in.readAllBytes();
        }
    }

    // ----- IMixinService -----

    @Override
    public String getName() {
        // Also names the virtual container returned by getPrimaryContainer.
        return "example host";
    }

    @Override
    public boolean isValid() {
        return true;
    }

    /** Mixins apply from the start: the host transforms its targets before the game runs. */
    @Override
    public MixinEnvironment.Phase getInitialPhase() {
        return MixinEnvironment.Phase.DEFAULT;
    }

    @Override
    public IClassProvider getClassProvider() {
        // This one object serves both as the service and as its class provider and bytecode
        // provider.
        return this;
    }

    @Override
    public IClassBytecodeProvider getBytecodeProvider() {
        return this;
    }

    @Override
    public ITransformerProvider getTransformerProvider() {
        return null;
    }

    @Override
    public IClassTracker getClassTracker() {
        return null;
    }

    @Override
    public IMixinAuditTrail getAuditTrail() {
        return null;
    }

    @Override
    public Collection<String> getPlatformAgents() {
        return List.of();
    }

    @Override
    public IContainerHandle getPrimaryContainer() {
        // A new virtual container is made on every call, labelled with getName.
        return new ContainerHandleVirtual(getName());
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        // Mixin loads the config JSON through this method, so configs must be visible to LOADER.
        return LOADER.getResourceAsStream(name);
    }

    // ----- IClassProvider -----

    @Override
    public URL[] getClassPath() {
        return new URL[0];
    }

    @Override
    public Class<?> findClass(String name) throws ClassNotFoundException {
        // Unlike the two-argument form, this always initializes the class it finds.
        return Class.forName(name, true, LOADER);
    }

    @Override
    public Class<?> findClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    @Override
    public Class<?> findAgentClass(String name, boolean initialize) throws ClassNotFoundException {
        return Class.forName(name, initialize, LOADER);
    }

    // ----- IClassBytecodeProvider -----

    @Override
    public ClassNode getClassNode(String name) throws ClassNotFoundException, IOException {
        // Both shorter overloads delegate with reader flags 0, so the full class is parsed.
        return getClassNode(name, true, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers) throws ClassNotFoundException, IOException {
        return getClassNode(name, runTransformers, 0);
    }

    @Override
    public ClassNode getClassNode(String name, boolean runTransformers, int readerFlags) throws ClassNotFoundException, IOException {
        ClassNode node = new ClassNode();
        try {
            // Mixin asks with internal names such as a/b/C, and readBytes expects dotted names.
            // runTransformers is never consulted: the node always holds the bytes exactly as they
            // are on the classpath.
            new ClassReader(readBytes(name.replace('/', '.'))).accept(node, readerFlags);
        } catch (IOException e) {
            // A missing class file surfaces here as ClassNotFoundException, with the IOException
            // from readBytes as its cause.
            throw new ClassNotFoundException(name, e);
        }
        return node;
    }

    /** Mixin's global properties, kept in a map. */
    private static final class Properties implements IGlobalPropertyService {
        /**
         * Entries are keyed by the key's name string, so two separately resolved keys with the
         * same name refer to the same value.
         */
        private final Map<String, Object> values = new HashMap<>();

        /**
         * As a record, Key compares equal by name, so calling resolveKey again for a name still
         * finds the same entry.
         */
        private record Key(String name) implements IPropertyKey {
        }

        @Override
        public IPropertyKey resolveKey(String name) {
            return new Key(name);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key) {
            // The key must come from resolveKey here; any other IPropertyKey implementation fails
            // the cast with ClassCastException.
            return (T) values.get(((Key) key).name());
        }

        @Override
        public void setProperty(IPropertyKey key, Object value) {
            values.put(((Key) key).name(), value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <T> T getProperty(IPropertyKey key, T defaultValue) {
            return (T) values.getOrDefault(((Key) key).name(), defaultValue);
        }

        @Override
        public String getPropertyString(IPropertyKey key, String defaultValue) {
            Object value = values.get(((Key) key).name());
            // Any stored value is returned through toString; the default applies only when
            // nothing, or null, is stored.
            return value != null ? value.toString() : defaultValue;
        }
    }
}
