/*
 * Loads the mod from the classpath, builds a small overworld with a server player and a client
 * copy, and runs a line-based script against them. start loads the mod only once and keeps that
 * Game in loaded; every later Game reuses its mod bus and id and gets a fresh world from newWorld.
 * Server changes reach the client through joinClient, through the block answers in useOn, and
 * through broadcastChanges after each command. After every script line, report prints and clears
 * messages, sounds and drops.
 */
package example;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import example.mixin.HostMixinService;

import hu.zennerel.api.G3DoorsApi;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLPaths;
import net.minecraftforge.registries.RegisterEvent;

/**
 * The game's part, and no more: loads the mod as Forge does, builds one overworld with a stone
 * floor at y=63 and one player (with the client's copy of both), then plays a player's, redstone's
 * and time's actions from a script, printing what the player would see and hear.
 */
public final class Game {
    /**
     * Chunks run from -4 to 3 on each axis: 8 by 8 chunks, covering blocks -64 to 63 in x and z.
     */
    private static final int CHUNK_RADIUS = 4;
    private static final int FLOOR_Y = 63;

    /**
     * The first Game, made by loadMod. Only its modBus and modId are reused; its world fields are
     * never set.
     */
    private static Game loaded;

    private final PrintStream out;
    private final IEventBus modBus;
    private final String modId;
    private MinecraftServer server;
    /**
     * Public for callers to inspect. reload and newWorld replace all four world fields, so
     * references held across a reload point at the old world.
     */
    public ServerLevel level;
    public ServerPlayer player;
    public ClientLevel clientLevel;
    public LocalPlayer localPlayer;

    private Game(PrintStream out, IEventBus modBus, String modId) {
        this.out = out;
        this.modBus = modBus;
        this.modId = modId;
    }

    public static void main(String[] args) throws IOException {
        // Config goes under the "run" folder. The script comes from the first argument, or from
        // standard input when there is none.
        Game game = start(Path.of("run"), System.out);
        try (BufferedReader script = args.length > 0 ? Files.newBufferedReader(Path.of(args[0]))
                : new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            game.runScript(script);
        }
    }

    /**
     * Loads the mod once per JVM (Forge's buses are global), then makes a fresh world. gameDir
     * holds the config folder.
     */
    public static synchronized Game start(Path gameDir, PrintStream out) throws IOException {
        // start is synchronized, so two threads cannot both load the mod.
        if (loaded == null) {
            FMLPaths.setGameDir(gameDir);
            Files.createDirectories(FMLPaths.CONFIGDIR.get());
            // The launcher applies the mod's mixins as their targets load, so before the game's classes run.
            HostMixinService.apply("net.minecraft.world.level.levelgen.Heightmap$Types");
            Blocks.bootstrap();
            Items.bootstrap();
            loaded = loadMod(out);
        }
        // Every Game shares the loaded mod bus and id, but gets its own server and world.
        Game game = new Game(out, loaded.modBus, loaded.modId);
        game.newWorld();
        return game;
    }

    // ----- loading the mod as Forge does -----

    private static Game loadMod(PrintStream out) throws IOException {
        // Both the mod id and the class list come from the classpath root that holds
        // META-INF/mods.toml.
        String modId = readModId();
        List<Class<?>> classes = modClasses();
        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.begin(modId);
        IEventBus modBus = context.getModEventBus();
        // First pass: construct only the classes whose @Mod value equals the mod id, before any
        // subscriber is registered.
        for (Class<?> type : classes) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && mod.value().equals(modId)) construct(type);
        }
        // Second pass: register EventBusSubscriber classes that include Dist.CLIENT and whose
        // modid is empty or equal to ours. Bus MOD goes to the mod bus; any other bus goes to
        // MinecraftForge.EVENT_BUS.
        for (Class<?> type : classes) {
            Mod.EventBusSubscriber subscriber = type.getAnnotation(Mod.EventBusSubscriber.class);
            if (subscriber == null || !Arrays.asList(subscriber.value()).contains(Dist.CLIENT)) continue;
            if (!subscriber.modid().isEmpty() && !subscriber.modid().equals(modId)) continue;
            (subscriber.bus() == Mod.EventBusSubscriber.Bus.MOD ? modBus : MinecraftForge.EVENT_BUS).register(type);
        }
        // RegisterEvent fires before configs, client setup and the registry dump, so the dump sees
        // the filled registries.
        RegisterEvent.fireAll(modBus);
        ModConfig.loadAll();
        Game game = new Game(out, modBus, modId);
        out.println(ClientHost.setup(modBus));
        MutableComponent.setLanguage(readLanguage(modId));
        game.printRegistered();
        return game;
    }

    private static void construct(Class<?> type) {
        try {
            var constructor = type.getDeclaredConstructor();
            // setAccessible lets a private no-argument constructor be used. A class without one
            // fails with IllegalStateException.
            constructor.setAccessible(true);
            constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot construct mod class " + type.getName(), e);
        }
    }

    private static String readModId() throws IOException {
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the classpath");
        try (Reader reader = new InputStreamReader(toml.openStream(), StandardCharsets.UTF_8)) {
            for (String line : new BufferedReader(reader).lines().toList()) {
                String trimmed = line.trim();
                // Takes the first trimmed line starting with "modId" and returns the text between
                // its first and last double quote. For example, modId="mymod" gives mymod.
                if (trimmed.startsWith("modId")) return trimmed.substring(trimmed.indexOf('"') + 1, trimmed.lastIndexOf('"'));
            }
        }
        throw new IllegalStateException("mods.toml names no modId");
    }

    /**
     * The classes of the mod file (the classpath root holding mods.toml), as Forge scans them for
     * annotations. The build puts the game's stand-in and this host in the same folder; in the
     * game they are not in the mod file, so their packages are passed over.
     */
    private static List<Class<?>> modClasses() throws IOException {
        URL toml = Game.class.getClassLoader().getResource("META-INF/mods.toml");
        Path root;
        try {
            // mods.toml sits in META-INF under the root, hence two getParent calls. A URL that
            // Path.of cannot turn into a path is reported as not a folder.
            root = Path.of(toml.toURI()).getParent().getParent();
        } catch (URISyntaxException | RuntimeException e) {
            throw new IllegalStateException("The mod file must be a folder on the classpath: " + toml, e);
        }
        List<Class<?>> classes = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                // The path relative to the root becomes a class name with either separator. For
                // example, com/a/Door.class becomes com.a.Door once ".class" is cut.
                String name = root.relativize(file).toString().replace('/', '.').replace('\\', '.');
                name = name.substring(0, name.length() - ".class".length());
                // Packages of the game, its libraries and this host are skipped, so only the mod's
                // own classes are scanned for annotations.
                if (name.startsWith("net.minecraft") || name.startsWith("com.mojang") || name.startsWith("software.bernie")
                        || name.startsWith("example.")) continue;
                try {
                    // The false argument loads each class without initialising it, so static
                    // initialisers wait until the class is first used.
                    classes.add(Class.forName(name, false, Game.class.getClassLoader()));
                } catch (ClassNotFoundException | LinkageError e) {
                    throw new IllegalStateException("Cannot load " + name, e);
                }
            }
        }
        return classes;
    }

    private static Map<String, String> readLanguage(String modId) throws IOException {
        Map<String, String> language = new HashMap<>();
        URL file = Game.class.getClassLoader().getResource("assets/" + modId + "/lang/en_us.json");
        // A missing language file gives an empty map rather than an error. Each value in the file
        // must be a JSON string.
        if (file == null) return language;
        try (Reader reader = new InputStreamReader(file.openStream(), StandardCharsets.UTF_8)) {
            for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                language.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
        return language;
    }

    private void printRegistered() {
        for (Registry<?> registry : BuiltInRegistries.all()) {
            // Keeps only ids whose m_135827_ equals the mod id, and prints each by its m_135815_.
            List<String> ids = registry.keySet().stream().filter(id -> id.m_135827_().equals(modId))
                    .map(ResourceLocation::m_135815_).toList();
            out.println("registered " + registry.key().m_135782_().m_135815_() + " (" + ids.size() + "): " + String.join(", ", ids));
        }
    }

    // ----- the world -----

    private void newWorld() {
        server = new MinecraftServer();
        level = server.createOverworld();
        for (int cx = -CHUNK_RADIUS; cx < CHUNK_RADIUS; cx++) {
            for (int cz = -CHUNK_RADIUS; cz < CHUNK_RADIUS; cz++) {
                LevelChunk chunk = level.loadChunk(cx, cz);
                for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                    // World x is the chunk index shifted by 4 plus the local x. For example, cx -1
                    // with x 3 gives -13. Each chunk gets a full 16 by 16 stone layer at FLOOR_Y.
                    chunk.setState(new BlockPos((cx << 4) + x, FLOOR_Y, (cz << 4) + z), Blocks.STONE.m_49966_());
                }
                // Heightmaps are primed per chunk, after its floor is placed.
                chunk.primeHeightmaps();
            }
        }
        // ChunkEvent.Load is posted only after every chunk is filled, so handlers see finished
        // chunks.
        for (LevelChunk chunk : level.loadedChunks()) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
        player = new ServerPlayer(level);
        // The player starts at 0.5, 64, 8.5 with yaw 180, the same value the face command uses for
        // north.
        player.m_6034_(0.5, FLOOR_Y + 1, 8.5);
        player.m_146922_(180.0F);
        level.addFreshEntity(player);
        joinClient();
    }

    private void joinClient() {
        // Each call makes a new client level and local player. The player copies position, yaw,
        // held stack, sneaking and game mode from the server player, then replaces the client's
        // level and player.
        clientLevel = new ClientLevel(Level.OVERWORLD);
        clientLevel.joinFrom(level);
        localPlayer = new LocalPlayer(clientLevel);
        localPlayer.m_6034_(player.m_20185_(), player.m_20186_(), player.m_20189_());
        localPlayer.m_146922_(player.m_146908_());
        localPlayer.m_21008_(InteractionHand.MAIN_HAND, player.m_21205_().m_41777_());
        localPlayer.m_20260_(player.m_6144_());
        localPlayer.setGameMode(player.m_7500_(), player.m_5833_());
        clientLevel.addFreshEntity(localPlayer);
        Minecraft.m_91087_().setLevel(clientLevel);
        Minecraft.m_91087_().setPlayer(localPlayer);
        // Setting the listener here means screens opened by the server reach ClientHost for the
        // current player.
        player.setMenuListener(ClientHost.menuListener());
    }

    /** Saves the world (block entities through their save, saved data) and loads it again. */
    private void reload() {
        // Collects every state of every loaded chunk across the level's height (m_141928_ blocks
        // upward from m_141937_), except those for which m_60795_ is true. LinkedHashMap keeps
        // scan order for the replay.
        Map<BlockPos, BlockState> states = new LinkedHashMap<>();
        List<int[]> chunkPositions = new ArrayList<>();
        for (LevelChunk chunk : level.loadedChunks()) {
            chunkPositions.add(new int[] {chunk.chunkX, chunk.chunkZ});
            int minY = level.m_141937_();
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) for (int y = minY; y < minY + level.m_141928_(); y++) {
                BlockPos pos = new BlockPos((chunk.chunkX << 4) + x, y, (chunk.chunkZ << 4) + z);
                BlockState state = chunk.m_8055_(pos);
                if (!state.m_60795_()) states.put(pos, state);
            }
        }
        List<CompoundTag> blockEntities = new ArrayList<>();
        // Block entities are written with saveWithId before the old level is dropped. Their x, y
        // and z tags are read back below to find each position.
        for (BlockEntity blockEntity : level.blockEntities()) blockEntities.add(blockEntity.saveWithId());
        Map<String, CompoundTag> savedData = level.m_8895_().save();
        // Only game time, position, held stack, creative flag, sneaking and yaw of the player
        // carry over into the new world.
        long time = level.m_46467_();
        Vec3 position = player.m_20182_();
        ItemStack held = player.m_21205_();
        boolean creative = player.m_7500_();
        boolean sneaking = player.m_6144_();
        float yRot = player.m_146908_();

        // Game time and saved data come back first, then chunks, states and heightmaps. Block
        // entities load last, so loadStatic gets the restored block state at their position.
        level = server.createOverworld();
        level.setGameTime(time);
        level.m_8895_().load(savedData);
        for (int[] position2 : chunkPositions) level.loadChunk(position2[0], position2[1]);
        states.forEach((pos, state) -> level.chunkAt(pos.m_123341_() >> 4, pos.m_123343_() >> 4).setState(pos, state));
        for (LevelChunk chunk : level.loadedChunks()) chunk.primeHeightmaps();
        for (CompoundTag tag : blockEntities) {
            BlockPos pos = new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z"));
            BlockEntity blockEntity = BlockEntity.loadStatic(pos, level.m_8055_(pos), tag);
            // A tag for which loadStatic returns null is dropped without a message.
            if (blockEntity != null) level.addBlockEntity(blockEntity);
        }
        // Chunk load events are posted again, as for a new world, once the block entities are
        // back.
        for (LevelChunk chunk : level.loadedChunks()) MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk, level));
        player = new ServerPlayer(level);
        player.m_6034_(position.f_82479_, position.f_82480_, position.f_82481_);
        player.m_146922_(yRot);
        player.m_21008_(InteractionHand.MAIN_HAND, held);
        // Spectator is always false here, while joinClient copies m_5833_ from the server player.
        player.setGameMode(creative, false);
        player.m_20260_(sneaking);
        level.addFreshEntity(player);
        joinClient();
    }

    // ----- the script -----

    public void runScript(BufferedReader script) throws IOException {
        String line;
        while ((line = script.readLine()) != null) {
            line = line.trim();
            // Blank lines and lines starting with # are skipped without echo or report.
            if (line.isEmpty() || line.startsWith("#")) continue;
            out.println("> " + line);
            try {
                run(line);
            } catch (RuntimeException e) {
                // A RuntimeException is printed and the script goes on. An IOException from the
                // reader ends it.
                out.println("error: " + e);
            }
            // report runs after every executed line, including failed ones, so events from a
            // partial command still print.
            report();
        }
    }

    /** Runs one command; what it printed, and what the player saw and heard, goes to the output. */
    public void run(String line) throws IOException {
        // Words are split on whitespace. A missing argument throws ArrayIndexOutOfBoundsException,
        // which runScript prints as an error.
        String[] a = line.trim().split("\\s+");
        switch (a[0]) {
            case "hold" -> hold(a[1]);
            case "sneak" -> {
                // Sneaking and game mode are set on both players, so the client side's checks see
                // the same flags as the server's.
                player.m_20260_(on(a[1]));
                localPlayer.m_20260_(on(a[1]));
            }
            case "creative" -> {
                player.setGameMode(on(a[1]), false);
                localPlayer.setGameMode(on(a[1]), false);
            }
            case "face" -> {
                // Yaw per direction: south 0, west 90, north 180, east 270. Up and down throw.
                float yRot = switch (Direction.m_122402_(a[1])) {
                    case SOUTH -> 0.0F;
                    case WEST -> 90.0F;
                    case NORTH -> 180.0F;
                    case EAST -> 270.0F;
                    default -> throw new IllegalArgumentException("face north|south|east|west");
                };
                player.m_146922_(yRot);
                localPlayer.m_146922_(yRot);
            }
            case "tp" -> {
                player.m_6034_(d(a[1]), d(a[2]), d(a[3]));
                localPlayer.m_6034_(d(a[1]), d(a[2]), d(a[3]));
            }
            case "rightclick" -> {
                // "rightclick air" uses the held item. Otherwise the form is x y z face, with
                // optional offset x y z after it; fewer than eight words means no offset.
                if (a[1].equals("air")) out.println("result " + useItem());
                else out.println("result " + useOn(pos(a, 1), Direction.m_122402_(a[4]),
                        a.length > 7 ? new Vec3(d(a[5]), d(a[6]), d(a[7])) : Vec3.f_82478_));
            }
            case "leftclick" -> out.println("broken " + destroy(pos(a, 1)));
            // "on" places a redstone block and anything else places f_50016_, both with flag 3.
            case "power" -> level.m_7731_(pos(a, 1), (on(a[4]) ? Blocks.REDSTONE_BLOCK : Blocks.f_50016_).m_49966_(), 3);
            case "setblock" -> setblock(pos(a, 1), a[4]);
            case "tick" -> tick(Integer.parseInt(a[1]));
            // The explosion is centred on the block centre. For example, "explode 0 64 0 4"
            // centres at 0.5, 64.5, 0.5 with power 4, then prints the size explode() returned.
            case "explode" -> out.println("exploded " + new Explosion(level, null, i(a[1]) + 0.5, i(a[2]) + 0.5, i(a[3]) + 0.5,
                    Float.parseFloat(a[4])).explode().size() + " blocks");
            case "show" -> show(pos(a, 1));
            case "scan" -> scan(pos(a, 1), pos(a, 4));
            case "entity" -> spawn(d(a[1]), d(a[2]), d(a[3]));
            case "entities" -> {
                for (Entity entity : level.allEntities()) out.println(entity.getClass().getSimpleName() + " at " + entity.m_20182_());
                for (Entity entity : clientLevel.allEntities()) out.println("client " + entity.getClass().getSimpleName() + " at " + entity.m_20182_());
            }
            case "api" -> api(a[1], pos(a, 2));
            case "reload" -> reload();
            case "fluid" -> fluid(pos(a, 1));
            case "rain" -> out.println("rain stops at y=" + level.m_6924_(Heightmap.Types.MOTION_BLOCKING, i(a[1]), i(a[2])));
            case "tab" -> tab();
            case "config" -> config(a[1], a[2]);
            case "render" -> printBlock(ClientHost.render(clientLevel, pos(a, 1)));
            case "outline" -> printBlock(ClientHost.outline(pos(a, 1), a.length > 4 ? Direction.m_122402_(a[4]) : Direction.UP));
            case "frame" -> printBlock(ClientHost.frame());
            case "screen" -> printBlock(switch (a[1]) {
                case "show" -> ClientHost.screenShow();
                // type and press take the rest of the line after the word and one space, so the
                // text may contain spaces. For example, "screen press Open all" presses "Open
                // all".
                case "type" -> ClientHost.screenType(line.trim().substring(line.trim().indexOf("type") + 5));
                case "press" -> ClientHost.screenPress(line.trim().substring(line.trim().indexOf("press") + 6));
                case "close" -> ClientHost.screenClose();
                default -> throw new IllegalArgumentException("screen show|type|press|close");
            });
            default -> throw new IllegalArgumentException("unknown command " + a[0]);
        }
        // The command ran within a server tick; the blocks it changed go to the client at that tick's end.
        level.broadcastChanges();
    }

    private void printBlock(String text) {
        // Adds a newline unless the text already ends with one, so each result ends with exactly
        // one.
        out.print(text.endsWith("\n") ? text : text + "\n");
    }

    /**
     * Anything other than exactly "on" counts as off.
     */
    private static boolean on(String word) {
        return word.equals("on");
    }

    private static int i(String text) {
        return Integer.parseInt(text);
    }

    private static double d(String text) {
        return Double.parseDouble(text);
    }

    /**
     * Reads three ints starting at a[from]. For example, "show 1 64 2" with from 1 gives 1,64,2.
     */
    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(i(a[from]), i(a[from + 1]), i(a[from + 2]));
    }

    private void hold(String id) {
        Item item = BuiltInRegistries.ITEM.m_7745_(new ResourceLocation(id));
        // A null lookup is an error for every id except minecraft:air, which goes on with the null
        // item.
        if (item == null && !id.equals("minecraft:air")) throw new IllegalArgumentException("no item " + id);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
        localPlayer.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(item));
    }

    /** A right click on a block face, on the client first and then on the server, in the game's order. */
    public InteractionResult useOn(BlockPos pos, Direction face) {
        return useOn(pos, face, Vec3.f_82478_);
    }

    /** The same click with the hit point moved by offset from the face centre (e.g. higher on a side face). */
    public InteractionResult useOn(BlockPos pos, Direction face, Vec3 offset) {
        // The hit point is the face centre plus the offset. For example, pos 0,64,0 with face
        // north and offset 0,0.3,0 gives 0.5,64.8,0.0.
        Vec3 hit = new Vec3(pos.m_123341_() + 0.5 + face.m_122429_() * 0.5 + offset.f_82479_,
                pos.m_123342_() + 0.5 + face.m_122430_() * 0.5 + offset.f_82480_, pos.m_123343_() + 0.5 + face.m_122431_() * 0.5 + offset.f_82481_);
        BlockHitResult hitResult = new BlockHitResult(hit, face, pos, false);
        // The client's result is ignored; only the server's result is returned.
        useOn(localPlayer, clientLevel, hitResult);
        InteractionResult result = useOn(player, level, hitResult);
        // The server answers the click with the clicked cell, the cell beside it on that face, and the hand slot.
        for (BlockPos answered : List.of(pos, pos.m_121945_(face))) clientLevel.blockChanged(answered, level.m_8055_(answered), null);
        // The client's hand is set from the server's stack after both sides ran, so anything the
        // client changed in its own stack is replaced.
        localPlayer.m_21008_(InteractionHand.MAIN_HAND, player.m_21205_().m_41777_());
        return result;
    }

    private static InteractionResult useOn(Player player, Level level, BlockHitResult hit) {
        InteractionHand hand = InteractionHand.MAIN_HAND;
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, level, hand, hit.m_82425_());
        // A cancelled RightClickBlock returns its cancellation result without calling the block or
        // the item.
        if (MinecraftForge.EVENT_BUS.post(event)) return event.getCancellationResult();
        ItemStack stack = player.m_21120_(hand);
        // Sneaking with anything in either hand skips the block's use. A block result for which
        // m_19077_ is true ends the click there.
        boolean bypassBlock = player.m_6144_() && (!player.m_21205_().m_41619_() || !player.m_21206_().m_41619_());
        if (!bypassBlock) {
            BlockState state = level.m_8055_(hit.m_82425_());
            InteractionResult result = state.m_60734_().m_6227_(state, level, hit.m_82425_(), player, hand, hit);
            if (result.m_19077_()) return result;
        }
        // The item step runs only for a non-empty stack that passes the m_36335_ check.
        if (!stack.m_41619_() && !player.m_36335_().m_41519_(stack.m_41720_())) {
            int count = stack.m_41613_();
            Item item = stack.m_41720_();
            UseOnContext context = new UseOnContext(player, hand, hit);
            // For a block item, the cell it would place into is recorded; otherwise the clicked
            // cell. The state there before and after the use is compared below.
            BlockPos placePos = item instanceof BlockItem ? new BlockPlaceContext(context).m_8083_() : hit.m_82425_();
            BlockState before = level.m_8055_(placePos);
            InteractionResult result = item.m_6225_(context);
            // In creative mode, a use that lowered the count is undone with the same m_41774_ call
            // the cancel branch uses. For example, 5 before and 4 after passes -1.
            if (player.m_7500_() && stack.m_41613_() < count) stack.m_41774_(stack.m_41613_() - count);
            // Forge's place hook: a block item that changed its cell posts EntityPlaceEvent; cancelled, the cell and stack go back.
            BlockState placed = level.m_8055_(placePos);
            // Applies only on the side where m_5776_ is false, only for a block item whose use
            // m_19077_ accepts, and only if the cell's state object changed.
            if (!level.m_5776_() && item instanceof BlockItem && result.m_19077_() && placed != before
                    && MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(level, placePos, placed, player))) {
                level.m_7731_(placePos, before, 3);
                stack.m_41774_(stack.m_41613_() - count);
                return InteractionResult.FAIL;
            }
            return result;
        }
        return InteractionResult.PASS;
    }

    /** A right click in the air: the held item's use, on the client and then the server. */
    public InteractionResult useItem() {
        useItem(localPlayer, clientLevel);
        return useItem(player, level);
    }

    private static InteractionResult useItem(Player player, Level level) {
        ItemStack stack = player.m_21205_();
        // An empty hand, or a stack failing the m_36335_ check, gives PASS without calling the
        // item.
        if (stack.m_41619_() || player.m_36335_().m_41519_(stack.m_41720_())) return InteractionResult.PASS;
        return stack.m_41720_().m_7203_(level, player, InteractionHand.MAIN_HAND).m_19089_();
    }

    /** The player breaks the block, in the game's order. */
    public boolean destroy(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // Air returns false before any event is posted. A cancelled BreakEvent, or a tool whose
        // onBlockStartBreak returns true, also returns false.
        if (state.m_60795_()) return false;
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(level, pos, state, player))) return false;
        ItemStack tool = player.m_21205_();
        if (!tool.m_41619_() && tool.m_41720_().onBlockStartBreak(tool, pos, player)) return false;
        // The block entity is read before the cell is replaced, so dropResources can still receive
        // it.
        BlockEntity blockEntity = level.m_7702_(pos);
        state.m_60734_().m_5707_(level, pos, state, player);
        // Harvestability is checked before removal. Drops follow only a removal by a non-creative
        // player who can harvest.
        boolean canHarvest = player.m_36298_(state);
        boolean removed = level.m_7731_(pos, level.m_6425_(pos).m_76188_(), 3);
        if (removed && !player.m_7500_() && canHarvest) {
            Block.dropResources(state, level, pos, blockEntity, player, tool);
        }
        return removed;
    }

    /**
     * The game's /setblock: the new state with client updates, then a neighbour update. The block id
     * may carry block state properties, as in the game: id[name=value,...].
     */
    private void setblock(BlockPos pos, String spec) {
        // The id is everything before "[". The properties lie between "[" and the last character,
        // split on commas and then on "=". For example, minecraft:oak_door[half=upper,open=true].
        String id = spec.split("\\[")[0];
        Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(id));
        if (block == null) throw new IllegalArgumentException("no block " + id);
        BlockState state = block.m_49966_();
        if (spec.contains("[")) for (String pair : spec.substring(id.length() + 1, spec.length() - 1).split(",")) {
            state = with(state, block.m_49965_().m_61081_(pair.split("=")[0]), pair.split("=")[1]);
        }
        // Flag 2 sets the state. Neighbours are updated only when m_7731_ reports a change.
        if (level.m_7731_(pos, state, 2)) level.updateNeighborsAt(pos, block);
    }

    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, String value) {
        // Each value in m_6908_ is named through m_6940_ and compared with the text. The first
        // match is applied; no match throws.
        for (T candidate : property.m_6908_()) if (property.m_6940_(candidate).equals(value)) return state.m_61124_(property, candidate);
        throw new IllegalArgumentException("no value " + value + " for " + property.m_61708_());
    }

    /** A water source flows into pos: Forge's fluid-place event decides what stands there after. */
    private void fluid(BlockPos pos) {
        BlockState original = level.m_8055_(pos);
        BlockState water = Fluids.f_76193_.m_76145_().m_76188_();
        BlockEvent.FluidPlaceBlockEvent event = new BlockEvent.FluidPlaceBlockEvent(level, pos, pos.m_7494_(), original, water);
        // Water is kept out when the block's m_5946_ rejects water or a handler cancels the event.
        if (!original.m_60734_().m_5946_(original, Fluids.f_76193_) || MinecraftForge.EVENT_BUS.post(event)) {
            out.println("fluid kept out: " + describe(original));
            return;
        }
        BlockState placed = event.getNewState();
        // The event's new state is written only if it is a different object from the original.
        if (placed != original) level.m_7731_(pos, placed, 3);
        out.println("fluid: " + describe(level.m_8055_(pos)));
    }

    private void spawn(double x, double y, double z) {
        Entity entity = new Marker(level);
        entity.m_6034_(x, y, z);
        level.addFreshEntity(entity);
    }

    /**
     * n ticks: the server (level tick events, scheduled ticks, entities, block entities), then the
     * client in the same order: the local player's tick, then the block entities.
     */
    public void tick(int n) {
        // Each tick runs the server first, then the player tick events, then the screen tick, then
        // the client level at the server's game time. So a menu sees this tick's server data.
        for (int t = 0; t < n; t++) {
            server.tick();
            ClientHost.playerTick();
            ClientHost.clientTick();
            clientLevel.tick(level.m_46467_());
        }
    }

    private void api(String verb, BlockPos pos) {
        Object result = switch (verb) {
            case "find" -> G3DoorsApi.findDoor(level, pos);
            case "open" -> G3DoorsApi.requestOpen(level, pos);
            case "close" -> G3DoorsApi.requestClose(level, pos);
            case "toggle" -> G3DoorsApi.requestToggle(level, pos);
            default -> throw new IllegalArgumentException("api find|open|close|toggle");
        };
        // Whatever the G3DoorsApi call returns is printed through its toString.
        out.println("api " + verb + ": " + result);
    }

    private void tab() {
        for (CreativeModeTab tab : BuiltInRegistries.CREATIVE_MODE_TAB) {
            out.println("tab " + tab.m_40786_().getString() + ":");
            // Lists every registered tab, including those of other namespaces, with the id string
            // of each displayed item.
            for (ItemStack stack : tab.displayItems()) out.println("  " + stack.m_41720_().idString());
        }
    }

    /** Edits the COMMON config file, as a player would, and has the loader read it again. */
    private void config(String key, String value) {
        // The file is modId-common.toml in the config folder.
        Path file = FMLPaths.CONFIGDIR.get().resolve(modId + "-common.toml");
        try (CommentedFileConfig config = CommentedFileConfig.builder(file).build()) {
            config.load();
            String path = null;
            // The key is tried as given and under "rendering.". When both exist, the later match,
            // "rendering." plus the key, wins.
            for (String candidate : List.of(key, "rendering." + key)) if (config.contains(candidate)) path = candidate;
            if (path == null) throw new IllegalArgumentException("no config key " + key);
            Object current = config.get(path);
            // The new value keeps the old type. Booleans parse with Boolean.parseBoolean, so any
            // text but "true" gives false; numbers parse as long, so decimal text throws; anything
            // else is stored as text.
            config.set(path, current instanceof Boolean ? (Object) Boolean.parseBoolean(value)
                    : current instanceof Number ? (Object) Long.parseLong(value) : value);
            config.save();
        }
        // loadAll rereads the saved file, so the mod sees the new value at once.
        ModConfig.loadAll();
        out.println("config " + key + " = " + value);
    }

    private void show(BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        out.println(pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + ": " + describe(state));
        BlockEntity blockEntity = level.m_7702_(pos);
        // nbt prints only when a block entity exists at the position.
        if (blockEntity != null) out.println("  nbt " + blockEntity.m_187482_());
    }

    private void scan(BlockPos from, BlockPos to) {
        // Corners may come in either order. The loop goes by y, then z, then x, and prints only
        // states for which m_60795_ is false.
        for (int y = Math.min(from.m_123342_(), to.m_123342_()); y <= Math.max(from.m_123342_(), to.m_123342_()); y++) {
            for (int z = Math.min(from.m_123343_(), to.m_123343_()); z <= Math.max(from.m_123343_(), to.m_123343_()); z++) {
                for (int x = Math.min(from.m_123341_(), to.m_123341_()); x <= Math.max(from.m_123341_(), to.m_123341_()); x++) {
                    BlockState state = level.m_8055_(new BlockPos(x, y, z));
                    if (!state.m_60795_()) out.println(x + " " + y + " " + z + ": " + describe(state));
                }
            }
        }
    }

    private static String describe(BlockState state) {
        StringBuilder text = new StringBuilder(String.valueOf(BuiltInRegistries.f_256975_.m_7981_(state.m_60734_())));
        List<String> values = new ArrayList<>();
        // Each property prints as name=value. A block without properties prints only its id.
        for (Property<?> property : state.m_61147_()) values.add(property.m_61708_() + "=" + property.nameOf(state.m_61143_(property)));
        if (!values.isEmpty()) text.append(" [").append(String.join(", ", values)).append(']');
        return text.toString();
    }

    /** Prints and clears what happened since the last report: messages, sounds, drops. */
    public void report() {
        // Messages print for the local player, then the server player. Then come server sounds
        // with their positions, client sounds, and drops. Each list is cleared, so the next report
        // shows only new events.
        for (Player who : List.of(localPlayer, player)) {
            for (Player.Message message : who.messages) {
                out.println((message.actionBar() ? "actionbar: " : "message: ") + message.text().getString());
            }
            who.messages.clear();
        }
        for (Level.Played sound : level.sounds) {
            out.println("sound " + sound.sound() + " at " + sound.pos().m_123341_() + " " + sound.pos().m_123342_() + " " + sound.pos().m_123343_());
        }
        level.sounds.clear();
        for (Level.Played sound : clientLevel.sounds) out.println("client sound " + sound.sound());
        clientLevel.sounds.clear();
        for (Level.Dropped drop : level.drops) {
            out.println("drop " + drop.stack() + " at " + drop.pos().m_123341_() + " " + drop.pos().m_123342_() + " " + drop.pos().m_123343_());
        }
        level.drops.clear();
    }

    /** A plain entity that stands where it is put, for things that carry or push entities. */
    static final class Marker extends Entity {
        Marker(Level level) {
            // Passes the sizes 0.6 and 1.8 to Entity's constructor, unchanged.
            super(level, 0.6F, 1.8F);
        }
    }
}
