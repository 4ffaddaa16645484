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
            JsonObject slot = menu == null || !menu.has("slots") ? null : menu.getAsJsonObject("slots").getAsJsonObject(String.valueOf(click.slot()));
            if (slot != null && slot.has("click")) act(slot.getAsJsonObject("click"));
        }
    }

    /** What a menu slot's "click" says: open another file, change slots, or close. */
    private static void act(JsonObject click) {
        if (click.has("open")) open(click.get("open").getAsString());
        if (click.has("set")) setSlots(click.getAsJsonObject("set"));
        if (click.has("close") && click.get("close").getAsBoolean()) close();
    }

    private static JsonObject read(String file) {
        Path path = Path.of(file);
        if (!Files.exists(path)) path = menuDir.resolve(file);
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
        JsonObject menu = read(file);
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
        fill(handler, menu.getAsJsonObject("slots"));
    }

    /** Sets the player's own inventory slots (player screen handler indices, 0-45). */
    public static void inventory(String file) {
        JsonObject menu = read(file);
        if (menu == null) return;
        menus.put(0, menu);
        fill(class_310.method_1551().field_1724.field_7498, menu.getAsJsonObject("slots"));
    }

    private static void setSlots(JsonObject slots) {
        class_1703 handler = class_310.method_1551().field_1724.field_7512;
        JsonObject menu = menus.get(handler.field_7763);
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
        menus.clear();
        if (inventory != null) menus.put(0, inventory);
    }
}
