// Stands in for the PrideZo backend as a whole: starts the web API (HttpApi, port 3000) and the
// ping WebSocket server (PingServer, port 3002) over one in-memory State, where the mod's
// Environment.LOCAL points. Run from the command line (main) or in a test's JVM (start/stop).
package standin.api;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {

    /** Settings of a run; tests change the fields before calling start. */
    public static final class Settings {
        public int apiPort = 3000;
        public int wsPort = 3002;
        /** A session older than this is replaced on its next use. */
        public long sessionMaxAgeSeconds = 86_400;
        /** Lifetime of a WebSocket token from /auth/jwt/satellite. */
        public long wsTokenTtlSeconds = 900;
        /** Key PUT /mythic-pool must carry; null refuses every key. */
        public String adminKey;
        /** Lifetime of a device pairing (its expiresIn). */
        public long pairTtlSeconds = 600;
        /** How long a disconnected party member keeps its place. */
        public long partyGraceSeconds = 60;
        /** More than pingLimit pings within pingWindowSeconds mutes the sender for pingBanSeconds. */
        public int pingLimit = 5;
        public long pingWindowSeconds = 5;
        public long pingBanSeconds = 30;
    }

    private final State state;
    private final HttpServer http;
    private final ExecutorService httpThreads;
    private final PingServer ws;

    private ApiServer(Settings settings, State state) throws Exception {
        this.state = state;
        http = HttpServer.create(new InetSocketAddress(settings.apiPort), 0);
        http.createContext("/", new HttpApi(state, settings));
        httpThreads = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "api-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(httpThreads);
        ws = new PingServer(state, settings);
    }

    /** Starts both servers and returns once both ports are bound. */
    public static ApiServer start(Settings settings) throws Exception {
        return start(settings, new State());
    }

    /** Starts again over the state of a stopped server, as the real backend keeps its data across a restart. */
    public static ApiServer start(Settings settings, State state) throws Exception {
        ApiServer server = new ApiServer(settings, state);
        server.http.start();
        try {
            server.ws.startAndWait();
        } catch (Exception e) {
            server.http.stop(0);
            throw e;
        }
        System.err.println("[api] listening on http://localhost:" + settings.apiPort + HttpApi.PREFIX
                + " and ws://localhost:" + settings.wsPort);
        return server;
    }

    /** Closes both servers and every open socket (clients see a 1001 close). */
    public void stop() {
        try {
            ws.shutdown();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        http.stop(0);
        httpThreads.shutdownNow();
    }

    public State state() {
        return state;
    }

    public static void main(String[] args) throws Exception {
        Settings s = new Settings();
        for (int i = 0; i < args.length; i++) {
            String value = i + 1 < args.length ? args[i + 1] : null;
            switch (args[i]) {
                case "--session-max-age" -> s.sessionMaxAgeSeconds = Long.parseLong(value);
                case "--ws-token-ttl" -> s.wsTokenTtlSeconds = Long.parseLong(value);
                case "--admin-key" -> s.adminKey = value;
                default -> {
                    System.err.println("usage: ApiServer [--session-max-age SECONDS] [--ws-token-ttl SECONDS] [--admin-key KEY]");
                    System.exit(2);
                }
            }
            i++;
        }
        ApiServer server = start(s);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        // The WebSocket server's thread keeps the JVM running until it is stopped.
    }
}
