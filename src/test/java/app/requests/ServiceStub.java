package app.requests;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.rules.ExternalResource;

import app.resources.ResourceResolver;

/**
 * Answers the app's JSON services on loopback with fixed replies (test support, not a test; a rule that runs around each test): each service
 * gets the envelope put for it, and the last request body of each service is kept.
 */
public final class ServiceStub extends ExternalResource {

    private HttpServer server;
    private final Map<String, String> replies = new HashMap<>();
    public final Map<String, JSONObject> requests = new HashMap<>();

    @Override
    protected void before() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/sami/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String service = path.substring(path.lastIndexOf('/') + 1).replace(".json", "");
            try (InputStream in = exchange.getRequestBody()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
                String text = body.toString("UTF-8");
                requests.put(service, text.isEmpty() ? new JSONObject() : new JSONObject(text));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            String reply = replies.containsKey(service) ? replies.get(service) : "{\"code\":\"201\",\"message\":\"no stub\"}";
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        ResourceResolver.instance.jsonUri = Uri.parse(baseUrl());
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/sami";
    }

    /** The reply envelope {"code": code, "message": message} (message: JSON text or a plain string). */
    public ServiceStub reply(String service, int code, Object message) throws Exception {
        return raw(service, new JSONObject().put("code", String.valueOf(code)).put("message", message).toString());
    }

    /** A reply body given as it is. */
    public ServiceStub raw(String service, String json) {
        replies.put(service, json);
        return this;
    }

    @Override
    protected void after() {
        server.stop(0);
    }
}
