package standin.console;

import com.terraformersmc.modmenu.api.ModMenuApi;

import dev.dradavio.minecraft.core.client.ui.config.ScopedJsonConfigScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;

/**
 * The stand-in game's console: starts the mods' entrypoints, runs a world with an overworld and a
 * nether, and reads one command a line from standard input. It prints what each player's screen
 * shows; the commands are listed in the README.
 */
public final class Console {
    private static final Map<String, Player.BedSleepingProblem> BED_PROBLEMS = Map.of(
            "far", Player.BedSleepingProblem.TOO_FAR_AWAY,
            "obstructed", Player.BedSleepingProblem.OBSTRUCTED,
            "unsafe", Player.BedSleepingProblem.NOT_SAFE
    );
    private final MinecraftServer server = new MinecraftServer();
    private final Minecraft client = Minecraft.getInstance();
    private final BedBlock bed = new BedBlock();

    private Console() {
    }

    public static void run(Path runDir) throws IOException {
        FabricLoader loader = FabricLoader.getInstance();
        loader.setGameDir(runDir);
        loader.getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        Console console = new Console();
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(console.server);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] words = line.trim().split("\\s+", 3);
            if (words[0].isEmpty()) {
                continue;
            }
            try {
                if (!console.execute(words)) {
                    return;
                }
            } catch (RuntimeException exception) {
                System.out.println("Cannot do '" + line.trim() + "': " + exception.getMessage());
            }
        }
        console.execute(new String[] {"stop"});
    }

    /**
     * Returns false once the server has stopped.
     */
    private boolean execute(String[] words) {
        String argument = words.length > 1 ? words[1] : "";
        String rest = words.length > 2 ? words[2] : "";
        switch (words[0]) {
            case "join" -> join(argument, rest);
            case "bed" -> bed.useWithoutItem(player(argument), rest.equals("occupied"), bedProblem(rest));
            case "wake" -> player(argument).stopSleepInBed(true);
            case "tick" -> {
                for (int i = argument.isEmpty() ? 1 : Integer.parseInt(argument); i > 0; i--) {
                    server.tickServer(() -> true);
                    client.tick();
                }
            }
            case "time" -> server.clockManager().overworldClock().value().setTime(Long.parseLong(argument));
            case "gamerule" -> {
                if (!server.getGameRules().set(argument, Integer.parseInt(rest))) {
                    throw new IllegalArgumentException("no game rule " + argument);
                }
            }
            case "level" -> player(argument).teleportTo(server.getLevel(switch (rest) {
                case "overworld" -> Level.OVERWORLD;
                case "nether" -> Level.NETHER;
                default -> throw new IllegalArgumentException("no level " + rest);
            }));
            case "leave" -> leave(player(argument));
            case "stop" -> {
                List.copyOf(server.getPlayerList().getPlayers()).forEach(this::leave);
                ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
                return false;
            }
            case "config" -> {
                ModMenuApi modMenu = FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class).get(0);
                client.setScreen(modMenu.getModConfigScreenFactory().create(client.screen));
                printScreen();
            }
            case "click" -> {
                configScreen().click(Integer.parseInt(argument));
                printScreen();
            }
            case "type" -> {
                configScreen().type(Integer.parseInt(argument), rest);
                printScreen();
            }
            case "reset" -> {
                configScreen().reset(Integer.parseInt(argument));
                printScreen();
            }
            case "save" -> {
                configScreen().save();
                printScreen();
            }
            case "close" -> {
                configScreen().onClose();
                printScreen();
            }
            default -> throw new IllegalArgumentException("unknown command");
        }
        return true;
    }

    /**
     * "client" is this machine's game joining a server it does not host, "singleplayer" this
     * game hosting it; anything else is a plain client without the mod.
     */
    private void join(String name, String kind) {
        if (server.getPlayerList().getPlayerByName(name) != null) {
            throw new IllegalArgumentException(name + " is in the world already");
        }
        ClientPacketListener local = null;
        if (kind.equals("client") || kind.equals("singleplayer")) {
            if (client.player != null) {
                throw new IllegalArgumentException("this machine's game is in the world already");
            }
            local = new ClientPacketListener();
            local.handleLogin(name, Level.OVERWORLD, kind.equals("singleplayer") ? server : null);
        }
        ServerPlayer player = new ServerPlayer(name, server.getLevel(Level.OVERWORLD));
        player.connection = new ServerGamePacketListenerImpl(player, local);
        server.getPlayerList().placeNewPlayer(player);
    }

    private void leave(ServerPlayer player) {
        server.getPlayerList().remove(player);
        if (player.connection.client() != null) {
            player.connection.client().onDisconnect();
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("no player " + name);
        }
        return player;
    }

    private static Player.BedSleepingProblem bedProblem(String word) {
        if (!word.isEmpty() && !word.equals("ok") && !word.equals("occupied") && !BED_PROBLEMS.containsKey(word)) {
            throw new IllegalArgumentException("no bed problem " + word);
        }
        return BED_PROBLEMS.get(word);
    }

    private ScopedJsonConfigScreen<?, ?, ?> configScreen() {
        if (client.screen instanceof ScopedJsonConfigScreen<?, ?, ?> screen) {
            return screen;
        }
        throw new IllegalStateException("no config screen is open");
    }

    private void printScreen() {
        if (client.screen instanceof ScopedJsonConfigScreen<?, ?, ?> screen) {
            List<String> rows = screen.rows();
            for (int i = 0; i < rows.size(); i++) {
                System.out.println(i + ": " + rows.get(i));
            }
        } else {
            System.out.println("(no screen open)");
        }
    }
}
