// The stand-in host (not NeoForge, not Minecraft): boots the mod as NeoForge would, then runs the integrated server
// and the local player's client in one JVM (single-player opened to LAN) and drives them as a player would.
// Console is the thin line parser over it; tests drive it directly.
package host;

import com.mojang.blaze3d.platform.InputConstants;

import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.TeamManager;
import dev.ftb.mods.ftbteams.data.PartyTeam;

import io.netty.buffer.ByteBuf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Stream;

import net.blay09.mods.hardcorerevival.api.HardcoreRevivalAPI;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.NameAndId;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.scores.Team;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderGuiEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import talvevio.partyhud.PartyHud;
import team.creative.playerrevive.server.PlayerReviveServer;

public final class Host {
    /** Every line the host and the stand-ins printed, in order. */
    public static final List<String> OUT = new ArrayList<>();
    private static final Map<String, Integer> KEYS = Map.of("h", InputConstants.KEY_H, "escape", InputConstants.KEY_ESCAPE,
            "enter", InputConstants.KEY_RETURN, "backspace", InputConstants.KEY_BACKSPACE);

    public final Path dir;
    public final String localName;
    public final RegisterKeyMappingsEvent keys;
    public MinecraftServer server;
    private final Map<String, UUID> known = new HashMap<>();
    private int mouseX = -1;
    private int mouseY = -1;

    public static void print(String line) {
        System.out.println(line);
        OUT.add(line);
    }

    public Host(Path dir, String localName, Collection<String> mods) {
        this.dir = dir;
        this.localName = localName;
        Set<String> loaded = new HashSet<>(mods);
        loaded.add(PartyHud.MODID);
        ModList.set(loaded);

        IEventBus modBus = BusBuilder.builder().build();
        new PartyHud(modBus, new ModContainer(dir.resolve("config")));
        modBus.post(new RegisterPayloadHandlersEvent());
        keys = modBus.post(new RegisterKeyMappingsEvent());
        modBus.post(new FMLClientSetupEvent());
        registerSubscribers();
        print("[host] partyhud loaded: " + PayloadRegistrar.PAYLOADS.size() + " payloads, key mappings "
                + keys.mappings.stream().map(KeyMapping::getName).toList() + ", mods " + loaded);
        startServer(List.of(localName));
    }

    /** Registers the mod's @EventBusSubscriber classes on NeoForge.EVENT_BUS, as NeoForge does. */
    private static void registerSubscribers() {
        try {
            Path root = Path.of(PartyHud.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            try (Stream<Path> files = Files.walk(root.resolve("talvevio"))) {
                for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
                    String name = root.relativize(file).toString().replace(File.separatorChar, '.').replaceAll("\\.class$", "");
                    Class<?> cls = Class.forName(name, false, PartyHud.class.getClassLoader());
                    // Every annotated class goes on NeoForge.EVENT_BUS here, with no check of its
                    // side or mod id. NeoForge skips subscribers for the other side and routes
                    // mod-bus events to the mod's own bus.
                    if (cls.isAnnotationPresent(EventBusSubscriber.class)) NeoForge.EVENT_BUS.register(cls);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot register the mod's event subscribers", e);
        }
    }

    private void startServer(List<String> names) {
        server = new MinecraftServer(dir.resolve("world"));
        if (ModList.get().isLoaded("ftbteams")) ftb().setServer(server);
        names.forEach(this::login);
    }

    public void stop() {
        server.stop();
    }

    /** Stops the server (saving), starts it again from the same folder and logs the same players back in. */
    public void restart() {
        List<String> names = server.getPlayerList().getPlayers().stream().map(ServerPlayer::getScoreboardName).toList();
        Minecraft.getInstance().setScreen(null);
        stop();
        startServer(names);
    }

    public ServerPlayer login(String name) {
        ServerPlayer player = new ServerPlayer(server, name);
        known.put(name, player.getUUID());
        if (name.equals(localName)) Minecraft.getInstance().join(server, new LocalPlayer(player.getUUID(), name));
        server.getPlayerList().placeNewPlayer(player);
        if (ModList.get().isLoaded("ftbteams")) ftb().playerLoggedIn(player);
        return player;
    }

    public void logout(String name) {
        server.getPlayerList().remove(player(name));
    }

    public ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** That player's client sends the C2S payload partyhud:PAYLOAD, its fields read from the arguments in order. */
    public void send(String from, String payload, List<String> args) {
        PayloadRegistrar.Registration<?> registration = PayloadRegistrar.PAYLOADS.get(Identifier.fromNamespaceAndPath(PartyHud.MODID, payload));
        if (registration == null || registration.toClient()) throw new IllegalArgumentException("no C2S payload partyhud:" + payload);
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf();
        for (String arg : args) writeArg(buf, arg);
        // The payload is rebuilt from the argument bytes by the registered decoder and handed
        // straight to the server handler. No connection or client-side encoding sits in between,
        // unlike real networking.
        CustomPacketPayload decoded = registration.decode(buf);
        PayloadRegistrar.toServer(player(from), decoded);
    }

    private void writeArg(ByteBuf buf, String arg) {
        if (known.containsKey(arg)) UUIDUtil.STREAM_CODEC.encode(buf, known.get(arg));
        else if (arg.equals("true") || arg.equals("false")) ByteBufCodecs.BOOL.encode(buf, Boolean.parseBoolean(arg));
        else ByteBufCodecs.stringUtf8(32767).encode(buf, arg);
    }

    /** One tick: the server tick, then the client tick (screen tick, key clicks). */
    public void tick(int count) {
        // Both sides tick in turn on the calling thread, and only the Post tick events are fired.
        // Minecraft runs the integrated server on its own thread and also fires Pre events.
        for (int i = 0; i < count; i++) {
            if (ModList.get().isLoaded("hardcorerevival")) HardcoreRevivalAPI.tick();
            if (ModList.get().isLoaded("playerrevive")) PlayerReviveServer.tick();
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
            Screen screen = Minecraft.getInstance().screen;
            if (screen != null) screen.tick();
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        }
    }

    /** The local player presses a key: the open screen gets it; with none, a key mapping bound to it is clicked. */
    public void key(String name) {
        Integer code = KEYS.get(name.toLowerCase());
        if (code == null) throw new IllegalArgumentException("unknown key " + name);
        Screen screen = Minecraft.getInstance().screen;
        if (screen != null) {
            screen.keyPressed(new KeyEvent(code, 0, 0));
        } else {
            keys.mappings.stream().filter(k -> k.getKey() == code).forEach(KeyMapping::click);
        }
    }

    public void type(String text) {
        text.codePoints().forEach(c -> openScreen().charTyped(new CharacterEvent(c, 0)));
    }

    public void click(int x, int y, boolean right) {
        mouseX = x;
        mouseY = y;
        MouseButtonEvent event = new MouseButtonEvent(x, y, right ? 1 : 0);
        Screen screen = openScreen();
        // Minecraft draws the screen every frame, but this host draws only on request, so it draws
        // once here, at the click position, before delivering the click.
        drawScreen();
        screen.mouseClicked(event, false);
        if (Minecraft.getInstance().screen == screen) screen.mouseReleased(event);
    }

    public void scroll(int x, int y, double delta) {
        mouseX = x;
        mouseY = y;
        drawScreen();
        openScreen().mouseScrolled(x, y, 0, delta);
    }

    private Screen openScreen() {
        Screen screen = Minecraft.getInstance().screen;
        if (screen == null) throw new IllegalStateException("no screen is open");
        return screen;
    }

    /** Draws the open screen once, at the last mouse position. */
    public GuiGraphicsExtractor drawScreen() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        openScreen().extractRenderState(graphics, mouseX, mouseY, 0);
        return graphics;
    }

    /** The open screen's widgets: kind, label, bounds, visible, active. */
    public List<String> widgets() {
        List<String> lines = new ArrayList<>();
        for (GuiEventListener child : openScreen().children()) {
            if (child instanceof AbstractWidget w) {
                String label = w instanceof EditBox box ? box.getValue() : w.getMessage().getString();
                lines.add(w.getClass().getSimpleName() + " \"" + label + "\" " + w.getX() + "," + w.getY() + " " + w.getWidth() + "x"
                        + w.getHeight() + (w.visible ? " visible" : " hidden") + (w.active ? " active" : " inactive")
                        + (w.isFocused() ? " focused" : ""));
            }
        }
        return lines;
    }

    /** Draws the in-game HUD once. */
    public GuiGraphicsExtractor drawHud() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(Minecraft.GUI_WIDTH, Minecraft.GUI_HEIGHT);
        // Only RenderGuiEvent.Post is fired, with a partial tick of 0. Minecraft fires Pre first
        // and draws its own HUD layers before Post.
        NeoForge.EVENT_BUS.post(new RenderGuiEvent.Post(graphics, 0));
        return graphics;
    }

    public void set(String name, String field, String value) {
        ServerPlayer p = player(name);
        switch (field) {
            case "health" -> p.setHealth(Float.parseFloat(value));
            case "maxhealth" -> p.setMaxHealth(Float.parseFloat(value));
            case "absorption" -> p.setAbsorptionAmount(Float.parseFloat(value));
            case "frozen" -> p.setTicksFrozen(Integer.parseInt(value));
            case "poison" -> p.setEffect(MobEffects.POISON, Boolean.parseBoolean(value));
            case "regeneration" -> p.setEffect(MobEffects.REGENERATION, Boolean.parseBoolean(value));
            case "wither" -> p.setEffect(MobEffects.WITHER, Boolean.parseBoolean(value));
            case "op" -> p.op = Boolean.parseBoolean(value);
            case "creative" -> p.creative = Boolean.parseBoolean(value);
            case "pos" -> {
                String[] xyz = value.split(",");
                p.setPos(Double.parseDouble(xyz[0]), Double.parseDouble(xyz[1]), Double.parseDouble(xyz[2]));
            }
            case "knockout" -> HardcoreRevivalAPI.knockOut(p.getUUID(), Integer.parseInt(value));
            case "bleed" -> PlayerReviveServer.startBleeding(p.getUUID(), Integer.parseInt(value));
            default -> throw new IllegalArgumentException("unknown field " + field);
        }
    }

    public List<String> players() {
        List<String> lines = new ArrayList<>();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            Team team = p.getTeam();
            lines.add(p.getScoreboardName() + " " + p.getUUID() + " team=" + (team == null ? "-" : team.getName())
                    + " pos=" + p.getX() + "," + p.getY() + "," + p.getZ() + " health=" + p.getHealth() + "/" + p.getMaxHealth());
        }
        return lines;
    }

    private static TeamManager ftb() {
        return FTBTeamsAPI.api().getManager();
    }

    /** FTB Teams' own party commands, on the FTB Teams stand-in. */
    public List<String> ftb(String name, String action, String arg) throws Exception {
        if (!ModList.get().isLoaded("ftbteams")) throw new IllegalStateException("ftbteams is not loaded");
        switch (action) {
            case "list" -> {
                return ftb().getTeams().stream().map(PartyTeam::toString).toList();
            }
            case "create" -> ftb().createPartyTeam(player(name), arg, null, null);
            case "join" -> party(player(arg).getUUID()).join(player(name));
            case "leave" -> party(player(name).getUUID()).leave(player(name).getUUID());
            case "transfer" -> party(player(name).getUUID()).transferOwnership(new CommandSourceStack(player(name)),
                    new NameAndId(player(arg).getUUID(), arg));
            default -> throw new IllegalArgumentException("unknown ftb command " + action);
        }
        return List.of();
    }

    private static PartyTeam party(UUID member) {
        return (PartyTeam) ftb().getTeamForPlayerID(member).orElseThrow(() -> new IllegalArgumentException("not in an FTB party"));
    }
}
