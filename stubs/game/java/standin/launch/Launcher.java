// Stand-in for Fabric Loader's launcher (Knot): reads the launch arguments and fabric.mod.json,
// boots Mixin, applies every mixin at start and hands over to the game or to data generation.
package standin.launch;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Launcher {
    /** The game version the stand-in plays; FabricLoader reports it for the "minecraft" mod. */
    public static final String MINECRAFT_VERSION = "1.21.10";
    /** --username NAME */
    public static String username = "Player";
    /** --gameDir DIR, absolute; defaulted here too so code run without the launcher (tests) works. */
    public static Path gameDir = Path.of("run").toAbsolutePath();
    /** --datagen */
    public static boolean datagen;

    static GameClassLoader loader;

    public static void main(String[] args) throws Exception {
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--username" -> username = value(args, ++i);
                case "--gameDir" -> gameDir = Path.of(value(args, ++i)).toAbsolutePath();
                case "--datagen" -> datagen = true;
                default -> { } // left for the game, as Minecraft ignores options it does not know
            }
        }
        Files.createDirectories(gameDir);
        // The mod calls GLFW with window handle 0 and GLFW is never initialised: without this
        // LWJGL's argument checks throw before GLFW can give its not-initialised answers.
        System.setProperty("org.lwjgl.util.NoChecks", "true");

        List<URL> urls = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (!entry.isEmpty()) urls.add(Path.of(entry).toUri().toURL());
        }
        loader = new GameClassLoader(urls.toArray(URL[]::new), Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(loader);

        JsonObject mod = readJson("fabric.mod.json");
        List<String> configs = new ArrayList<>();
        if (mod.has("mixins")) mod.getAsJsonArray("mixins").forEach(e -> configs.add(e.getAsString()));
        try {
            loader.transformer = LaunchService.boot(configs);
            // The first transformed class makes Mixin select the configs; audit() then applies
            // every mixin now, so a broken one stops the start instead of a later frame.
            Class.forName("net.minecraft.class_310", false, loader);
            MixinEnvironment.getCurrentEnvironment().audit();
            for (String config : configs) checkApplied(config);
        } catch (Throwable t) {
            fatal("mixins failed to apply", t);
        }

        try {
            if (datagen) {
                int ran = (int) Class.forName("standin.datagen.DataGen", true, loader).getMethod("run").invoke(null);
                System.out.println("[datagen] ran " + ran + " fabric-datagen entrypoint(s); nothing was generated");
                System.exit(0);
            }
            Class.forName("standin.game.Game", true, loader).getMethod("main", String[].class).invoke(null, (Object) args);
        } catch (InvocationTargetException e) {
            fatal(datagen ? "data generation failed" : "the game crashed", e.getCause());
        }
    }

    /** Mixin only warns about a mixin whose target class is missing; here every declared mixin must have applied. */
    private static void checkApplied(String configName) throws IOException {
        JsonObject json = readJson(configName);
        List<String> missing = new ArrayList<>();
        int declared = 0;
        for (String side : new String[] {"mixins", "client"}) {
            JsonArray names = json.getAsJsonArray(side);
            if (names == null) continue;
            for (JsonElement n : names) {
                declared++;
                String mixin = json.get("package").getAsString() + "." + n.getAsString();
                // Mixin records a successful apply on the mixin's own class info, so this lists
                // the mixin itself once it has applied to a target.
                if (Mixins.getMixinsForClass(mixin).isEmpty()) missing.add(mixin);
            }
        }
        if (!missing.isEmpty()) throw new IllegalStateException(configName + ": not applied: " + missing);
        System.err.println("[launcher] applied " + declared + " mixins from " + configName);
    }

    private static JsonObject readJson(String resource) throws IOException {
        try (InputStream in = loader.getResourceAsStream(resource)) {
            if (in == null) fatal(resource + " not found on the class path", null);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private static String value(String[] args, int i) {
        if (i >= args.length) fatal(args[i - 1] + " needs a value", null);
        return args[i];
    }

    /** Prints the error and stops the JVM with status 1. */
    static void fatal(String message, Throwable t) {
        System.err.println("[launcher] " + message);
        if (t != null) t.printStackTrace();
        System.out.flush();
        System.err.flush();
        // halt, not exit: this may run inside class loading, holding a lock a shutdown hook needs.
        Runtime.getRuntime().halt(1);
    }
}
