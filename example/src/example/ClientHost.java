/*
 * Drives the client side through static calls on the shared Minecraft.m_91087_() instance. setup
 * posts the mod-bus events, builds block entity renderers and runs reload listeners. render,
 * outline and frame each push one draw into a buffer source and report vertex counts per render
 * type. The screen methods run one menu screen, using three static fields that screenOpen sets
 * together and forgetMenu clears together. clientTick copies server data slots into the client
 * menu while a screen is open, and sends the close to the server once the screen is gone. Game
 * installs menuListener so that server menu openings reach screenOpen, and calls playerTick and
 * clientTick every tick.
 */
package example;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RenderHighlightEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationController;

/**
 * The client half of the example host: what the game's client does for the mod. The client level
 * and local player live in Minecraft.m_91087_() (set them with setLevel/setPlayer); this class
 * starts the client, draws frames and runs the open menu screen. Nothing is drawn for real:
 * frames report the vertices written per render type.
 */
public final class ClientHost {
    /** Block overlay without hurt tint or flash. */
    private static final int NO_OVERLAY = 10 << 16;
    /** Eye height of a standing player. */
    private static final double EYE_HEIGHT = 1.62;

    /** The server side of the open screen's menu, or null. */
    private static ServerPlayer menuPlayer;
    /**
     * The server's menu for the open screen. It is non-null from screenOpen until forgetMenu, and
     * while it is set, clientTick reads its data slots every tick.
     */
    private static AbstractContainerMenu serverMenu;
    /**
     * The client's copy, built in screenOpen from the server menu's id and the local inventory. It
     * is also installed as the local player's f_36095_, and forgetMenu restores f_36096_ only if
     * that field still holds this copy.
     */
    private static AbstractContainerMenu clientMenu;

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ClientHost() {
    }

    /**
     * Starts the client as the game does: collects the client reload listeners, binds the block
     * entity renderers and builds them, runs the reload listeners once, then fires client setup.
     * Returns a summary (renderers built, listeners run, render layers set).
     */
    public static String setup(IEventBus modBus) {
        // The event is kept after posting so the listeners the mod added to it can be run below,
        // after the renderers are built.
        RegisterClientReloadListenersEvent reloadListeners = new RegisterClientReloadListenersEvent();
        modBus.post(reloadListeners);
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        // Builds every renderer bound during the RegisterRenderers post. The count it returns goes
        // into the summary.
        int renderers = BlockEntityRenderers.createRenderers();
        for (ResourceManagerReloadListener listener : reloadListeners.listeners()) {
            // Each listener's m_6213_ is called exactly once, with m_91098_ of the client
            // instance, and before client setup is fired.
            listener.m_6213_(Minecraft.m_91087_().m_91098_());
        }
        // Client setup comes last, so whatever its handlers put into ItemBlockRenderTypes is what
        // the layers map read next contains.
        modBus.post(new FMLClientSetupEvent());
        // Entries print as registry id=value, separated by commas. An empty map leaves nothing
        // after "render layers: ".
        String layers = ItemBlockRenderTypes.layers().entrySet().stream()
                .map(entry -> BuiltInRegistries.f_256975_.m_7981_(entry.getKey()) + "=" + entry.getValue())
                .collect(Collectors.joining(", "));
        // The listener count is taken from the same list that was just run.
        return "client setup: " + renderers + " block entity renderers, " + reloadListeners.listeners().size()
                + " reload listeners run, render layers: " + layers;
    }

    /**
     * One frame of the renderer registered for the block entity at pos, at partial tick 0, drawn
     * relative to the camera with the level's light at pos. Returns the animation each controller
     * plays ("-" when none), the vertices per render type (with its texture), the view distance
     * (m_142163_) and the off-screen flag (m_5932_). Errors of the renderer (a missing geo or
     * animation file) are thrown, as they crash the game.
     */
    @SuppressWarnings("unchecked")
    public static String render(ClientLevel level, BlockPos pos) {
        // A position without a block entity returns a text instead of throwing. So does a type
        // with no bound renderer, just below.
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) return "render " + pos + ": no block entity";
        // rendererFor looks up by the block entity's type (m_58903_). The unchecked cast lets the
        // renderer accept the plain BlockEntity.
        BlockEntityRenderer<BlockEntity> renderer = (BlockEntityRenderer<BlockEntity>) BlockEntityRenderers.rendererFor(blockEntity.m_58903_());
        if (renderer == null) return "render " + pos + ": no renderer for " + BuiltInRegistries.BLOCK_ENTITY_TYPE.m_7981_(blockEntity.m_58903_());

        // The pose is moved by block position minus camera position. For example, block 2,64,5
        // with the camera at 0.5,65.62,8.5 gives a translation of 1.5,-1.62,-3.5.
        Vec3 camera = camera().m_90583_();
        PoseStack poseStack = new PoseStack();
        poseStack.m_85837_(pos.m_123341_() - camera.f_82479_, pos.m_123342_() - camera.f_82480_, pos.m_123343_() - camera.f_82481_);
        // A fresh buffer source per call means the counts below hold only this renderer's
        // vertices.
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // Partial tick 0, light from LevelRenderer.m_109541_ at pos, and NO_OVERLAY (10 << 16 =
        // 655360). Any exception from the renderer propagates to the caller.
        renderer.render(blockEntity, 0.0F, poseStack, buffers, LevelRenderer.m_109541_(level, pos), NO_OVERLAY);

        StringBuilder text = new StringBuilder("render " + pos + ": " + renderer.getClass().getSimpleName());
        // Controllers are listed only for GeckoLib animatables. A null animation name prints as
        // "-".
        if (blockEntity instanceof GeoAnimatable animatable) {
            for (AnimationController<?> controller : animatable.getAnimatableInstanceCache().getManager().getAnimationControllers().values()) {
                String playing = controller.currentAnimationName();
                text.append("\n  controller ").append(controller.getName()).append(": ").append(playing == null ? "-" : playing);
            }
        }
        appendCounts(text, buffers.counts());
        text.append("\n  view distance ").append(renderer.m_142163_()).append(", off-screen ").append(renderer.m_5932_(blockEntity));
        return text.toString();
    }

    /**
     * The local player looks at the face of the block at pos (camera at the player's eyes): posts
     * the block highlight event on the Forge bus. Returns whether the mod cancelled the vanilla
     * outline and the vertices it wrote per render type.
     */
    public static String outline(BlockPos pos, Direction face) {
        // The camera object is shared, so the position set here stays for later render calls,
        // which also read it through camera().
        Camera camera = camera();
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null) {
            Vec3 feet = player.m_20182_();
            // Camera height is the feet plus EYE_HEIGHT. For example, feet at y 64 put the camera
            // at y 65.62. Without a local player, the camera keeps its last position.
            camera.setPosition(new Vec3(feet.f_82479_, feet.f_82480_ + EYE_HEIGHT, feet.f_82481_));
        }
        // The hit point is the face centre: block centre plus half the face normal. For example,
        // pos 0,64,0 with face UP gives 0.5,65.0,0.5.
        Vec3 hit = new Vec3(pos.m_123341_() + 0.5 + 0.5 * face.m_122429_(), pos.m_123342_() + 0.5 + 0.5 * face.m_122430_(),
                pos.m_123343_() + 0.5 + 0.5 * face.m_122431_());
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        // post returns true when a handler cancelled the event, and that is the flag reported.
        boolean cancelled = MinecraftForge.EVENT_BUS.post(
                new RenderHighlightEvent.Block(camera, new BlockHitResult(hit, face, pos, false), new PoseStack(), buffers));
        StringBuilder text = new StringBuilder("outline " + pos + " " + face + ": "
                + (cancelled ? "cancelled (vanilla outline hidden)" : "not cancelled (vanilla outline drawn)"));
        appendCounts(text, buffers.counts());
        return text.toString();
    }

    /**
     * Posts one level render stage event at AFTER_TRANSLUCENT_BLOCKS on the Forge bus, with the
     * client's shared buffer source emptied first. Returns the vertices written per render type;
     * for lines, 24 vertices make one box.
     */
    public static String frame() {
        // Unlike render and outline, this uses the client's shared buffer source. It is reset
        // first so vertices from earlier draws into it are not counted with this frame.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        buffers.reset();
        // Handlers receive an untransformed PoseStack.
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, new PoseStack()));
        StringBuilder text = new StringBuilder("frame:");
        appendCounts(text, buffers.counts());
        return text.toString();
    }

    /**
     * The server opened a menu for the player (a ServerPlayer.MenuListener does this): builds the
     * client's copy of the menu through its menu type, opens the screen bound to the type, and sends
     * the screen's button clicks to the player's open menu. Needs the local player.
     */
    public static void screenOpen(ServerPlayer player, AbstractContainerMenu menu, Component title) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer localPlayer = minecraft.f_91074_;
        // Throws before any static field changes, so a failed open leaves the earlier menu state
        // as it was.
        if (localPlayer == null) throw new IllegalStateException("No local player to open a screen for");
        MenuType<?> type = menu.m_6772_();
        // The copy is built through the menu type with the server menu's container id (f_38840_)
        // and the local player's inventory.
        AbstractContainerMenu copy = type.m_39985_(menu.f_38840_, localPlayer.m_150109_());
        Screen screen = MenuScreens.create(type, copy, localPlayer.m_150109_(), title);
        menuPlayer = player;
        serverMenu = menu;
        clientMenu = copy;
        // Installs the copy as the local player's f_36095_. forgetMenu undoes this only while the
        // field still holds the copy.
        localPlayer.f_36095_ = copy;
        // Button clicks from the screen call the server player's handleContainerButtonClick
        // directly. This is why screenPress sees the effect within the same call.
        minecraft.f_91072_.setButtonHandler(player::handleContainerButtonClick);
        // A menu type without a screen leaves no screen open, as the game only logs it.
        minecraft.setScreen(screen);
    }

    /** The server closed the menu: the client's screen closes. */
    public static void screenClosedByServer() {
        // Forgetting first leaves serverMenu null, so a later clientTick with no screen does not
        // send a close back to the server that already closed it.
        forgetMenu();
        Minecraft.m_91087_().setScreen(null);
    }

    /** Listener to give ServerPlayer.setMenuListener, so menus the server opens show here. */
    public static ServerPlayer.MenuListener menuListener() {
        // Both callbacks forward to the static methods, so every listener returned here shares one
        // set of menu fields.
        return new ServerPlayer.MenuListener() {
            @Override
            public void menuOpened(ServerPlayer player, AbstractContainerMenu menu, Component title) {
                screenOpen(player, menu, title);
            }

            @Override
            public void menuClosed(ServerPlayer player) {
                screenClosedByServer();
            }
        };
    }

    /** One client tick, then the open screen: its title, the texts it draws and its widgets. */
    public static String screenShow() {
        // Ticking first copies the server menu's data into the client menu before the screen is
        // drawn and described.
        clientTick();
        return describeScreen();
    }

    /**
     * Selects all the text of the screen's first text box and types the text (the box's filter and
     * maximum length apply), then one client tick.
     */
    public static String screenType(String text) {
        Screen screen = Minecraft.m_91087_().screen();
        if (screen == null) return "no screen open";
        // Only the first EditBox in widget order is used. The filter keeps only EditBox instances,
        // so the cast holds.
        EditBox box = (EditBox) screen.widgets().stream().filter(widget -> widget instanceof EditBox).findFirst().orElse(null);
        if (box == null) return "screen has no text box";
        // selectAll followed by insertText replaces the whole text instead of appending. The box's
        // filter and length limit may change what lands, so m_94155_ is read back for the result.
        box.selectAll();
        box.insertText(text);
        clientTick();
        return "typed \"" + text + "\", text box now \"" + box.m_94155_() + "\"\n" + describeScreen();
    }

    /**
     * Clicks the button whose label is the text (else the first whose label starts with it); an
     * inactive button ignores the click. The clicks the screen sends reach the server menu at once;
     * one client tick follows, which syncs the menu's data back.
     */
    public static String screenPress(String label) {
        Screen screen = Minecraft.m_91087_().screen();
        if (screen == null) return "no screen open";
        // findButton prefers an exact label over a prefix match.
        Button button = findButton(screen, label);
        if (button == null) return "no button \"" + label + "\"";
        // The active flag f_93623_ is read before the click, so the text reports the state the
        // click met.
        String result = (button.f_93623_ ? "pressed" : "button inactive, not pressed") + " \"" + button.m_6035_().getString() + "\"";
        button.click();
        clientTick();
        return result + "\n" + describeScreen();
    }

    /** Closes the screen as the player does (Escape); the server's menu is closed too. */
    public static String screenClose() {
        Screen screen = Minecraft.m_91087_().screen();
        if (screen == null) return "no screen open";
        // m_7379_ is the screen's own close. The clientTick after it finds no screen while
        // serverMenu is still set, forgets the menu and calls m_6915_ on the server player, which
        // closes the server's menu.
        screen.m_7379_();
        clientTick();
        return describeScreen();
    }

    /** Fires the player tick event START then END for the local player on the Forge bus, as each client tick does. */
    public static void playerTick() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // Without a local player, no tick event is posted at all.
        if (player == null) return;
        // START and END are posted as two separate events, in that order.
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, player));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, player));
    }

    /**
     * One client tick of the screen: the server menu's data slots are copied to the client's menu
     * (as the server's sync does), then the screen ticks. A screen closed by the client sends the
     * close to the server.
     */
    public static void clientTick() {
        Screen screen = Minecraft.m_91087_().screen();
        // No screen while a server menu is remembered means the client closed the screen itself.
        // The player is read before forgetMenu clears menuPlayer, then m_6915_ is called on it.
        if (screen == null) {
            if (serverMenu != null) {
                ServerPlayer player = menuPlayer;
                forgetMenu();
                player.m_6915_();
            }
            return;
        }
        if (serverMenu != null) {
            // Copies every data slot by index, from 0 to the server menu's dataSlotCount minus
            // one, into the client copy through m_7511_.
            for (int i = 0; i < serverMenu.dataSlotCount(); i++) clientMenu.m_7511_(i, serverMenu.dataSlotValue(i));
        }
        screen.tick();
    }

    private static void forgetMenu() {
        LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
        // Restores f_36096_ only when f_36095_ still holds this client copy, so a menu set on the
        // player by other code is left alone.
        if (localPlayer != null && localPlayer.f_36095_ == clientMenu) localPlayer.f_36095_ = localPlayer.f_36096_;
        menuPlayer = null;
        serverMenu = null;
        clientMenu = null;
    }

    private static String describeScreen() {
        Screen screen = Minecraft.m_91087_().screen();
        if (screen == null) return "no screen open";
        GuiGraphics graphics = new GuiGraphics();
        // Drawing into a fresh GuiGraphics, with the mouse at -1,-1 and partial tick 0, records
        // the texts and fills listed below.
        screen.m_88315_(graphics, -1, -1, 0.0F);
        StringBuilder text = new StringBuilder("screen " + screen.getClass().getSimpleName() + " \"" + screen.title().getString() + "\"");
        text.append("\n  texts: ").append(String.join(" | ", graphics.texts()));
        text.append("\n  fills: ").append(graphics.fills());
        // Every widget that is not an EditBox is listed as a button with its active flag.
        for (AbstractWidget widget : screen.widgets()) {
            if (widget instanceof EditBox box) {
                text.append("\n  text box \"").append(box.m_94155_()).append("\"");
            } else {
                text.append("\n  button \"").append(widget.m_6035_().getString()).append("\" ")
                        .append(widget.f_93623_ ? "active" : "inactive");
            }
        }
        return text.toString();
    }

    private static Button findButton(Screen screen, String label) {
        // The first prefix match is remembered, but the loop goes on, so a later exact match still
        // wins. For example, label "Op" against "Open all" then "Op" returns "Op". An empty label
        // matches the first button by prefix.
        Button prefixed = null;
        for (AbstractWidget widget : screen.widgets()) {
            if (!(widget instanceof Button button)) continue;
            String message = button.m_6035_().getString();
            if (message.equals(label)) return button;
            if (prefixed == null && message.startsWith(label)) prefixed = button;
        }
        return prefixed;
    }

    private static Camera camera() {
        // Reads the camera through f_91063_ and m_109153_ on each call, so every caller sees the
        // same camera object.
        return Minecraft.m_91087_().f_91063_.m_109153_();
    }

    private static void appendCounts(StringBuilder text, Map<String, Integer> counts) {
        // An empty map prints a single "no vertices" line. Otherwise there is one line per render
        // type, in the map's order.
        if (counts.isEmpty()) text.append("\n  no vertices");
        counts.forEach((type, count) -> text.append("\n  ").append(type).append(": ").append(count).append(" vertices"));
    }
}
