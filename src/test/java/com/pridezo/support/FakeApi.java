package com.pridezo.support;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A scripted PrideZo API on localhost:3000 for the statuses the API stand-in does not produce.
 * It needs the port; every test class runs in a JVM of its own (pom.xml), so it never meets
 * GameProcess.api().
 */
public final class FakeApi implements AutoCloseable {

    public record Request(String route, String authorization, String body) {}

    private record Reply(int status, String body) {}

    private final HttpServer server;
    private final Map<String, Deque<Reply>> replies = new HashMap<>();
    public final List<Request> requests = new CopyOnWriteArrayList<>();
    private boolean closed;

    public FakeApi() throws IOException {
        server = HttpServer.create(new InetSocketAddress(3000), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Queues a reply to route ("GET /raid-rewards", without /api/v1); the last one repeats. */
    public synchronized FakeApi reply(String route, int status, String body) {
        replies.computeIfAbsent(route, r -> new ArrayDeque<>()).add(new Reply(status, body));
        return this;
    }

    /** Replaces every queued reply to route by this one. */
    public synchronized FakeApi replyOnly(String route, int status, String body) {
        replies.remove(route);
        return reply(route, status, body);
    }

    public List<Request> requests(String route) {
        return requests.stream().filter(r -> r.route().equals(route)).toList();
    }

    private void handle(HttpExchange ex) throws IOException {
        String route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().replaceFirst("^/api/v1", "");
        requests.add(new Request(route, ex.getRequestHeaders().getFirst("Authorization"),
                new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        Reply reply;
        synchronized (this) {
            Deque<Reply> queue = replies.get(route);
            reply = queue == null ? new Reply(404, "{\"code\":\"NOT_FOUND\",\"message\":\"no route\"}")
                    : queue.size() > 1 ? queue.poll() : queue.peek();
        }
        byte[] bytes = reply.body().getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(reply.status(), bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stops serving (later requests fail to connect); closing twice is harmless. */
    @Override
    public synchronized void close() {
        if (!closed) server.stop(0);
        closed = true;
    }
}
