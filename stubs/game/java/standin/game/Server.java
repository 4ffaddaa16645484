// Stand-in for the Wynncraft server's side of the game: it prints what the client sends, opens
// containers from JSON menu files and acts on slot clicks as the open menu's file says.
package standin.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.class_1661;
import net.minecraft.class_1703;
import net.minecraft.class_1707;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2813;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3917;
import net.minecraft.class_476;
import net.minecraft.class_746;


public final class Server {
    private static int nextSyncId = 1;
    /** The open container's menu file, and the player inventory's, by sync id (0 = inventory). */
    private static final Map<Integer, JsonObject> menus = new java.util.HashMap<>();
    /** The folder of each menu's file, against which its relative "open" paths resolve. */
    private static final Map<Integer, Path> dirs = new java.util.HashMap<>();
    private static Path menuDir = Path.of(".");

    private Server() {
    }

    public static void receive(class_2596 packet) {
        class_310.method_1551().execute(() -> handle(packet));
    }

    private static void handle(class_2596 packet) {
        if (packet instanceof Packets.ChatCommand command) {
            Game.out("[server] command: /" + command.command());
        } else if (packet instanceof Packets.CloseContainer close) {
            Game.out("[server] container " + close.syncId() + " closed by the client");
            menus.remove(close.syncId());
        } else if (packet instanceof class_2813 click) {
            Game.out("[server] slot click: slot " + click.slot() + " button " + click.button() + " in container " + click.syncId());
            JsonObject menu = menus.get(click.syncId());
            // A slot emptied by the file or by a "set" is a JSON null: nothing to do there.
            JsonElement slot = menu == null || !menu.has("slots") ? null : menu.getAsJsonObject("slots").get(String.valueOf(click.slot()));
            if (slot != null && slot.isJsonObject() && slot.getAsJsonObject().has("click")) {
                act(slot.getAsJsonObject().getAsJsonObject("click"), click.syncId());
            }
        }
    }

    /** What a menu slot's "click" says: open another file, change slots, or close. */
    private static void act(JsonObject click, int syncId) {
        if (click.has("open")) open(click.get("open").getAsString(), dirs.get(syncId));
        if (click.has("set")) setSlots(click.getAsJsonObject("set"), syncId);
        if (click.has("close") && click.get("close").getAsBoolean()) close();
    }

    /**
     * A menu file: a path from the console resolves against the working directory, else against
     * the folder of the last menu read; one from a menu's "open" against that menu's folder.
     */
    private static JsonObject read(String file, Path from) {
        Path path = Path.of(file);
        if (from != null && !path.isAbsolute()) path = from.resolve(file);
        else if (!Files.exists(path)) path = menuDir.resolve(file);
        try {
            menuDir = path.toAbsolutePath().getParent();
            return JsonParser.parseString(Files.readString(path)).getAsJsonObject();
        } catch (IOException e) {
            Game.out("[error] cannot read menu " + file + ": " + e.getMessage());
            return null;
        }
    }

    /** Opens a container as the game does: the handler, the screen, then the contents. */
    public static void open(String file) {
        open(file, null);
    }

    private static void open(String file, Path from) {
        JsonObject menu = read(file, from);
        if (menu == null) return;
        class_310 client = class_310.method_1551();
        class_746 player = client.field_1724;
        int rows = menu.has("rows") ? menu.get("rows").getAsInt() : 6;
        int syncId = nextSyncId++;
        class_1707 handler = new class_1707(class_3917.standin$ofRows(rows), syncId, player.standin$inventory, rows);
        player.field_7512 = handler;
        client.method_1507(new class_476(handler, player.standin$inventory, class_2561.method_43470(menu.get("title").getAsString())));
        reset();
        menus.put(syncId, menu);
        dirs.put(syncId, menuDir);
        fill(handler, menu.getAsJsonObject("slots"));
    }

    /** Sets the player's own inventory slots (player screen handler indices, 0-45). */
    public static void inventory(String file) {
        JsonObject menu = read(file, null);
        if (menu == null) return;
        menus.put(0, menu);
        dirs.put(0, menuDir);
        fill(class_310.method_1551().field_1724.field_7498, menu.getAsJsonObject("slots"));
    }

    /** Changes the slots of the container the click was in (0: the player's inventory). */
    private static void setSlots(JsonObject slots, int syncId) {
        class_746 player = class_310.method_1551().field_1724;
        class_1703 handler = syncId == 0 ? player.field_7498 : player.field_7512;
        if (handler.field_7763 != syncId) return; // that container is no longer open
        JsonObject menu = menus.get(syncId);
        if (menu != null) {
            for (Map.Entry<String, JsonElement> e : slots.entrySet()) menu.getAsJsonObject("slots").add(e.getKey(), e.getValue());
        }
        fill(handler, slots);
    }

    private static void fill(class_1703 handler, JsonObject slots) {
        if (slots == null) return;
        for (Map.Entry<String, JsonElement> e : slots.entrySet()) {
            int index = Integer.parseInt(e.getKey());
            handler.standin$setStack(index, e.getValue().isJsonNull() ? class_1799.field_8037 : stack(e.getValue().getAsJsonObject()));
        }
    }

    /** A stack from {"item", "count", "name", "lore": [...]}; names and lore may use & colour codes. */
    public static class_1799 stack(JsonObject json) {
        String item = json.has("item") ? json.get("item").getAsString() : "minecraft:paper";
        List<class_2561> lore = new ArrayList<>();
        if (json.has("lore")) json.getAsJsonArray("lore").forEach(line -> lore.add(Game.text(line.getAsString())));
        return new class_1799(class_1802.standin$byId(class_2960.method_60654(item)),
                json.has("count") ? json.get("count").getAsInt() : 1,
                json.has("name") ? Game.text(json.get("name").getAsString()) : null, lore);
    }

    /** The server closes the open container; the client's close hook is not involved. */
    public static void close() {
        class_310 client = class_310.method_1551();
        client.field_1724.field_7512 = client.field_1724.field_7498;
        client.method_1507(null);
    }

    /** Forgets every container's menu but the player inventory's. */
    public static void reset() {
        JsonObject inventory = menus.get(0);
        Path inventoryDir = dirs.get(0);
        menus.clear();
        dirs.clear();
        if (inventory != null) {
            menus.put(0, inventory);
            dirs.put(0, inventoryDir);
        }
    }
}
