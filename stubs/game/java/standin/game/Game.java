// Stand-in for the Minecraft client's main loop, with a console in which one plays the player
// and the Wynncraft server: each stdin line is one action, and what the player would see (chat,
// titles, screens, sounds, draw calls) and what goes to the server is printed on stdout.
package standin.game;

import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_124;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1542;
import net.minecraft.class_1937;
import net.minecraft.class_2246;
import net.minecraft.class_2338;
import net.minecraft.class_243;
import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_3675;
import net.minecraft.class_304;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_5250;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_642;
import net.minecraft.class_7439;
import net.minecraft.class_746;
import net.minecraft.class_9779;
import net.minecraft.class_9922;

import org.joml.Matrix4f;
import org.joml.Vector4f;

public final class Game {
    private static final String HELP = """
            join <address> | leave | chat <text> | title <text> | toast <text> | open <menu.json> | close
            inv <menu.json> | slot <n> [button] | drop <x> <y> <z> <stack json> | block <x> <y> <z> <id>
            entity <x> <y> <z> [name] | tp <x> <y> <z> [yaw pitch] | look <yaw> <pitch> | tab (the player list's display name)
            key press|release|tap <binding name, letter, esc, left, right or middle> | keys
            mouse <x> <y> | click <x> <y> [button] | drag <x1> <y1> <x2> <y2> [button] | scroll <x> <y> <amount>
            button <label> | esc | /<command> | link [n] | render | config <option> <value> | modmenu
            wait <ms> | quit""";

    private static class_310 client;
    private static volatile boolean recording;
    private static double mouseX, mouseY;
    /** Every link of every chat line, oldest first. */
    public static final List<class_2558> links = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Game() {
    }

    public static void out(String line) {
        synchronized (System.out) {
            System.out.println(line);
            System.out.flush();
        }
    }

    public static void draw(String call) {
        if (recording) out("[draw] " + call);
    }

    /** The id as drawn; a pridezo: texture must be on the class path or registered at run time. */
    public static String texture(class_2960 id) {
        if (!id.method_12836().equals("pridezo") || client.method_1531().standin$has(id)
                || Game.class.getClassLoader().getResource("assets/pridezo/" + id.method_12832()) != null) {
            return id.toString();
        }
        out("[error] missing texture " + id);
        return id + " (missing)";
    }

    /** A pridezo: sound must be in the mod's sounds.json, with its file beside it. */
    public static void playSound(class_3414 sound) {
        class_2960 id = sound.id();
        String missing = "";
        if (id.method_12836().equals("pridezo")) {
            ClassLoader loader = Game.class.getClassLoader();
            var index = loader.getResource("assets/pridezo/sounds.json");
            try {
                boolean listed = index != null && JsonParser.parseString(new String(index.openStream().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject().has(id.method_12832());
                if (!listed || loader.getResource("assets/pridezo/sounds/" + id.method_12832() + ".ogg") == null) {
                    missing = " (missing)";
                }
            } catch (Exception e) {
                missing = " (unreadable sounds.json)";
            }
        }
        out("[sound] " + id + missing);
    }

    /** A text from a string with § or & colour codes, as servers send them. */
    public static class_2561 text(String coded) {
        class_5250 root = class_2561.method_43473();
        class_2583 style = class_2583.field_24360;
        StringBuilder part = new StringBuilder();
        for (int i = 0; i < coded.length(); i++) {
            char c = coded.charAt(i);
            if ((c == '§' || c == '&') && i + 1 < coded.length()) {
                int index = "0123456789abcdef".indexOf(Character.toLowerCase(coded.charAt(i + 1)));
                char code = Character.toLowerCase(coded.charAt(i + 1));
                if (index >= 0 || "klmnor".indexOf(code) >= 0) {
                    if (!part.isEmpty()) root.method_10852(class_2561.method_43470(part.toString()).method_10862(style));
                    part.setLength(0);
                    style = index >= 0 ? class_2583.field_24360.method_10977(class_124.values()[index])
                            : code == 'l' ? style.method_10978(true) : class_2583.field_24360;
                    i++;
                    continue;
                }
            }
            part.append(c);
        }
        if (!part.isEmpty()) root.method_10852(class_2561.method_43470(part.toString()).method_10862(style));
        return root;
    }

    public static void main(String[] args) throws Exception {
        String username = standin.launch.Launcher.username;
        CompletableFuture<Void> started = new CompletableFuture<>();
        Thread thread = new Thread(() -> run(started), "Render thread");
        thread.setDaemon(true);
        thread.start();
        started.get();
        out("[game] ready as " + username + "; type help for the commands");

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) continue;
            if (line.equals("quit")) break;
            out("> " + line);
            try {
                console(line);
            } catch (Exception e) {
                out("[error] " + e);
            }
        }
        out("[game] stopping");
        System.exit(0);
    }

    /** The client thread: the client, the mods' entrypoints, then 20 ticks a second. */
    private static void run(CompletableFuture<Void> started) {
        client = new class_310(Thread.currentThread());
        try {
            FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
            FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        } catch (Throwable t) {
            started.completeExceptionally(t);
            return;
        }
        started.complete(null);
        while (true) {
            long start = System.currentTimeMillis();
            try {
                client.standin$runTasks();
                if (client.field_1755 != null) client.field_1755.method_25393();
                // Only the end-of-tick event fires; Fabric also fires START_CLIENT_TICK, and the
                // game's own tick does far more than run queued tasks and tick the screen.
                ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
            } catch (Throwable t) {
                // A failing tick is printed and the loop goes on, where the game would stop with a
                // crash report.
                out("[error] tick: " + t);
                t.printStackTrace();
            }
            long sleep = 50 - (System.currentTimeMillis() - start);
            if (sleep > 0) {
                try {
                    Thread.sleep(sleep);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** Runs an action on the client thread and waits for it, as the game would handle it. */
    private static void onClient(Runnable action) throws Exception {
        CompletableFuture<Void> done = new CompletableFuture<>();
        client.execute(() -> {
            try {
                action.run();
                done.complete(null);
            } catch (Throwable t) {
                done.completeExceptionally(t);
            }
        });
        done.get();
    }

    private static void console(String line) throws Exception {
        String[] w = line.split(" +");
        String rest = line.contains(" ") ? line.substring(line.indexOf(' ') + 1) : "";
        switch (w[0]) {
            case "help" -> out(HELP);
            case "join" -> onClient(() -> join(w[1]));
            case "leave" -> onClient(Game::leave);
            case "chat" -> onClient(() -> player().field_3944.method_43596(new class_7439(text(rest), false)));
            case "title" -> onClient(() -> client.field_1705.method_34004(text(rest)));
            case "toast" -> onClient(() -> client.method_1566().standin$toasts.add(rest));
            case "open" -> onClient(() -> Server.open(rest));
            case "close" -> onClient(Server::close);
            case "inv" -> onClient(() -> Server.inventory(rest));
            case "slot" -> onClient(() -> ((class_465<?>) client.field_1755).standin$clickSlot(Integer.parseInt(w[1]), w.length > 2 ? Integer.parseInt(w[2]) : 0));
            case "drop" -> onClient(() -> {
                class_1542 item = new class_1542(class_1299.field_6052, player().method_73183());
                item.method_6979(Server.stack(JsonParser.parseString(line.split(" +", 5)[4]).getAsJsonObject()));
                place(item, w, 1);
                item.standin$setNoGravity(true);
            });
            case "block" -> onClient(() -> player().method_73183().standin$setBlock(new class_2338(
                    Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3])), class_2246.standin$byId(w[4])));
            case "entity" -> onClient(() -> {
                class_1297 entity = new class_1297(class_1299.field_6051, player().method_73183());
                if (w.length > 4) entity.standin$setName(class_2561.method_43470(w[4]));
                place(entity, w, 1);
            });
            case "tp" -> onClient(() -> {
                player().standin$setPos(new class_243(Double.parseDouble(w[1]), Double.parseDouble(w[2]), Double.parseDouble(w[3])));
                if (w.length > 5) player().standin$setLook(Float.parseFloat(w[4]), Float.parseFloat(w[5]));
            });
            case "look" -> onClient(() -> player().standin$setLook(Float.parseFloat(w[1]), Float.parseFloat(w[2])));
            case "tab" -> onClient(() -> out("[tab] " + player().method_5476().getString()));
            case "keys" -> class_304.standin$ALL.forEach(b -> out("[key] " + b.standin$name() + " = " + b.method_16007().getString()));
            case "key" -> key(w[1], line.split(" +", 3)[2]);
            case "mouse" -> {
                mouseX = Double.parseDouble(w[1]);
                mouseY = Double.parseDouble(w[2]);
            }
            case "click" -> onClient(() -> {
                mouseX = Double.parseDouble(w[1]);
                mouseY = Double.parseDouble(w[2]);
                class_11909 click = new class_11909(mouseX, mouseY, w.length > 3 ? Integer.parseInt(w[3]) : 0);
                out("[input] clicked: " + screen().method_25402(click, false));
                if (client.field_1755 != null) client.field_1755.method_25406(click);
            });
            case "drag" -> onClient(() -> {
                int button = w.length > 5 ? Integer.parseInt(w[5]) : 0;
                double x1 = Double.parseDouble(w[1]), y1 = Double.parseDouble(w[2]);
                double x2 = Double.parseDouble(w[3]), y2 = Double.parseDouble(w[4]);
                screen().method_25402(new class_11909(x1, y1, button), false);
                screen().method_25403(new class_11909(x2, y2, button), x2 - x1, y2 - y1);
                screen().method_25406(new class_11909(x2, y2, button));
                mouseX = x2;
                mouseY = y2;
            });
            case "scroll" -> onClient(() -> screen().method_25401(Double.parseDouble(w[1]), Double.parseDouble(w[2]), 0, Double.parseDouble(w[3])));
            case "button" -> onClient(() -> {
                for (Object child : List.copyOf(screen().standin$children)) {
                    if (child instanceof class_4185 b && b.method_25369().getString().equalsIgnoreCase(rest)) {
                        b.method_25306();
                        return;
                    }
                }
                out("[error] no button \"" + rest + "\"");
            });
            case "esc" -> onClient(() -> screen().method_25404(new class_11908(256, 0, 0)));
            case "link" -> onClient(() -> link(w.length > 1 ? Integer.parseInt(w[1]) : links.size()));
            case "render" -> onClient(Game::render);
            case "config" -> onClient(() -> {
                try {
                    out("[config] " + screen().getClass().getMethod("set", String.class, String.class).invoke(screen(), w[1], line.split(" +", 3)[2]));
                } catch (ReflectiveOperationException e) {
                    out("[error] the open screen is not the config screen");
                }
            });
            case "modmenu" -> onClient(() -> {
                for (ModMenuApi api : FabricLoader.getInstance().getEntrypoints("modmenu", ModMenuApi.class)) {
                    client.method_1507(api.getModConfigScreenFactory().create(client.field_1755));
                }
            });
            case "wait" -> Thread.sleep(Long.parseLong(w[1]));
            default -> {
                if (line.startsWith("/")) onClient(() -> command(line.substring(1)));
                else out("[error] unknown command; type help");
            }
        }
    }

    private static class_746 player() {
        if (client.field_1724 == null) throw new IllegalStateException("not in a world: join a server first");
        return client.field_1724;
    }

    private static class_437 screen() {
        if (client.field_1755 == null) throw new IllegalStateException("no screen is open");
        return client.field_1755;
    }

    private static void place(class_1297 entity, String[] w, int at) {
        entity.standin$setPos(new class_243(Double.parseDouble(w[at]), Double.parseDouble(w[at + 1]), Double.parseDouble(w[at + 2])));
        player().method_73183().standin$entities.add(entity);
    }

    /** Joining a server: a world, the connection, the player, then Fabric's JOIN event. */
    private static void join(String address) {
        if (client.field_1724 != null) leave();
        String name = standin.launch.Launcher.username;
        UUID uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        class_634 handler = new class_634();
        handler.standin$playerList.put(uuid, new class_640(uuid, name));
        client.field_1687 = new class_1937();
        client.field_1724 = new class_746(client.field_1687, name, uuid, handler);
        client.field_1687.standin$entities.add(client.field_1724);
        client.standin$connect(new class_642(address), handler);
        out("[connection] joined " + address);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(handler, handler::method_52787, client);
    }

    private static void leave() {
        class_634 handler = client.method_1562();
        if (handler == null) return;
        client.method_1507(null);
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(handler, client);
        client.standin$connect(null, null);
        client.field_1724 = null;
        client.field_1687 = null;
        Server.reset();
        out("[connection] left the server");
    }

    /** A command typed in chat: client commands first (the "wa" tree), else to the server. */
    private static void command(String command) {
        // Only the wa tree is tried on the client; with Fabric's client commands, any command the
        // client dispatcher knows runs locally and the rest goes to the server.
        if (command.equals("wa") || command.startsWith("wa ")) ClientCommandManager.run(command);
        else player().field_3944.method_45730(command);
    }

    /** Clicking a chat link: a command runs as if typed, a URL opens in the "browser". */
    private static void link(int n) {
        class_2558 click = links.get(n - 1);
        if (click instanceof class_2558.class_10609 run) {
            command(run.comp_3509().substring(1));
        } else if (click instanceof class_2558.class_10608 url) {
            // The game may ask for confirmation and then opens the system browser; here the page
            // is fetched and its status and first body line are printed.
            out("[browser] opening " + url.comp_3506());
            try {
                HttpResponse<String> page = HttpClient.newHttpClient().send(HttpRequest.newBuilder(url.comp_3506()).build(),
                        HttpResponse.BodyHandlers.ofString());
                out("[browser] " + page.statusCode() + " " + page.body().strip().lines().findFirst().orElse(""));
            } catch (Exception e) {
                out("[browser] cannot open: " + e.getMessage());
            }
        }
    }

    /** A frame as the game runs one: the world, the HUD, the open screen, then toasts. */
    private static void render() {
        recording = true;
        out("[frame] begin");
        try {
            class_9779 tick = new class_9779();
            if (client.field_1724 != null) {
                client.field_1773.method_19418().standin$update(client.field_1724);
                float aspect = client.method_22683().method_4486() / (float) client.method_22683().method_4502();
                // The FOV is the raw option and the far plane a fixed 1000, where the game also
                // applies FOV effects and sets the far plane from the view distance.
                Matrix4f projection = new Matrix4f().perspective((float) Math.toRadians(client.field_1690.method_41808().method_41753()), aspect, 0.05f, 1000f);
                client.field_1769.method_22710(new class_9922(), tick, false, client.field_1773.method_19418(), new Matrix4f(),
                        projection, projection, null, new Vector4f(), true);
                client.field_1705.method_1753(new class_332(), tick);
            }
            if (client.field_1755 != null) client.field_1755.method_25394(new class_332(), (int) mouseX, (int) mouseY, 1f);
            client.method_1566().method_1996(new class_332());
        } finally {
            recording = false;
            out("[frame] end");
        }
    }

    /** A key or mouse button, or a binding by its name, pressed or released as the game routes it. */
    private static void key(String action, String which) throws Exception {
        if (action.equals("tap")) {
            key("press", which);
            Thread.sleep(120);
            key("release", which);
            return;
        }
        boolean press = action.equals("press");
        onClient(() -> {
            class_304 named = class_304.standin$ALL.stream().filter(b -> b.standin$name().equalsIgnoreCase(which)).findFirst().orElse(null);
            boolean mouse = named != null ? named.standin$isMouse() : List.of("left", "right", "middle").contains(which);
            int code = named != null ? named.standin$code() : mouse ? List.of("left", "right", "middle").indexOf(which)
                    : which.equals("esc") ? 256 : Character.toUpperCase(which.charAt(0));
            String held = (mouse ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668).name() + ":" + code;
            if (press && code != -1) class_304.standin$held.add(held);
            if (!press) class_304.standin$held.remove(held);
            // An open screen gets the physical key (a binding by name only when it is bound).
            if (client.field_1755 != null && (named == null || code != -1)) {
                class_437 screen = client.field_1755;
                if (mouse) {
                    class_11909 click = new class_11909(mouseX, mouseY, code);
                    if (press) screen.method_25402(click, false);
                    else screen.method_25406(click);
                } else if (press) {
                    screen.method_25404(new class_11908(code, 0, 0));
                } else {
                    screen.method_16803(new class_11908(code, 0, 0));
                }
                if (press) return;
            }
            for (class_304 binding : class_304.standin$ALL) {
                if (binding == named || named == null && binding.standin$heldKey().equals(held)) {
                    if (press) binding.standin$press();
                    else binding.standin$release();
                }
            }
        });
    }
}
