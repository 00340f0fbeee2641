// Stand-in for the bank's servers: the HTTPS server on loopback that answers the route file, content, marketing and the JSON services.
package bank;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * URL layout (base = https://localhost:PORT):
 * <pre>
 * GET  /route/client-80/android.json                       route file (prefixes below; image_prefix and webview_prefix end in /, so relative names resolve under them)
 * GET  /content/SEGMENT/LANG/content.json                  content   (content_prefix = base/content)
 * GET  /feature/marketing?did=...                          marketing (feature_prefix)
 * POST /sami/securedappservices/SERVICE.json               services  (sami_prefix = base/sami)
 * GET|POST /web/PAGE, GET /images/FILE                     the files of web/ and images/ (webview_prefix, image_prefix);
 *                                                          a web view posts its form to a page
 * GET  /feature/FILE                                       the campaigns' pictures (filename_link beside feature_prefix)
 * POST /.../api/token                                      the card gateway's token host (content's ralrovel_card_token_host)
 * </pre>
 * In the content and in the services' replies (the seeded widgets, a page's URL), {server} stands for base.
 * Every answer is HTTP 200 with a JSON envelope; a service is a {@link Service} in {@link #services}.
 */
public final class BankServer {
    public static final String ROUTE_PATH = "/route/client-80/android.json";
    public static final String SERVICE_PATH = "/sami/securedappservices/";

    /** One JSON service. */
    public interface Service {
        Reply handle(Call call);
    }

    private static final class Entry {
        final boolean needsSession;
        final Service service;

        Entry(boolean needsSession, Service service) {
            this.needsSession = needsSession;
            this.service = service;
        }
    }

    private final Map<String, Entry> services = new HashMap<>();
    private final Bank bank;
    /** The folder of seed.json, web/ and images/. */
    private Path dir = Paths.get("stubs", "bank");
    private HttpsServer server;
    private ExecutorService executor;

    public BankServer(Bank bank) {
        this.bank = bank;
        SessionServices.register(this);
        AccountServices.register(this);
        AppServices.register(this);
        LocationServices.register(this);
        TransferServices.register(this);
        SweepTransferServices.register(this);
        A2aServices.register(this);
        BillPayServices.register(this);
        FullBillPayServices.register(this);
        IpayServices.register(this);
        PayeeBillPayServices.register(this);
        PicturePayServices.register(this);
        RalroVelServices.register(this);
        DepositServices.register(this);
        CardServices.register(this);
        LoanServices.register(this);
        LoyaltyServices.register(this);
        FicoServices.register(this);
        InternalP2pServices.register(this);
        P2pServices.register(this);
        FullP2pServices.register(this);
        C2cServices.register(this);
        StatementServices.register(this);
        AlertServices.register(this);
        DeviceServices.register(this);
        SsoServices.register(this);
        FeatureServices.register(this);
        DirectoryServices.register(this);
        AccountDetailServices.register(this);
        BusinessPaymentServices.register(this);
        PersonalizeServices.register(this);
        StepUpServices.register(this);
    }

    /** Adds a service; when needsSession, calls without a live session get a 201 and never reach it. */
    public void register(String name, boolean needsSession, Service service) {
        services.put(name, new Entry(needsSession, service));
    }

    /** Starts on the port (0 = a free one) with the files of stubs/bank under the working directory. */
    public static BankServer start(int port) throws IOException {
        return start(port, Paths.get("stubs", "bank"));
    }

    /** Starts with seed.json, server.p12 and server.p12.password from that folder. */
    public static BankServer start(int port, Path dir) throws IOException {
        BankServer s = new BankServer(Bank.load(dir.resolve("seed.json")));
        s.dir = dir;
        s.listen(port, dir.resolve("server.p12"), dir.resolve("server.p12.password"));
        return s;
    }

    public void listen(int port, Path keyStore, Path passwordFile) throws IOException {
        try {
            char[] password = new String(Files.readAllBytes(passwordFile), StandardCharsets.UTF_8).trim().toCharArray();
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(keyStore)) {
                ks.load(in, password);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, password);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("cannot set up TLS from " + keyStore, e);
        }
        server.createContext("/", this::exchange);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "bank-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.start();
    }

    public Bank bank() {
        return bank;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public String baseUrl() {
        return "https://localhost:" + port();
    }

    public String routeUrl() {
        return baseUrl() + ROUTE_PATH;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void exchange(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            JsonObject reply;
            synchronized (bank) {
                if ("GET".equals(method) && ROUTE_PATH.equals(path)) {
                    reply = Reply.ok(route()).toJson();
                } else if ("GET".equals(method) && path.startsWith("/content/") && path.endsWith("/content.json")) {
                    reply = content(path.substring("/content/".length(), path.length() - "/content.json".length()));
                } else if ("GET".equals(method) && path.equals("/feature/marketing")) {
                    reply = Reply.ok(AppServices.marketing(bank, query(ex.getRequestURI().getRawQuery()))).toJson();
                } else if ((path.startsWith("/web/") || "GET".equals(method) && (path.startsWith("/images/")
                        || path.startsWith("/feature/"))) // pages are posted to; feature/ has the campaigns' pictures
                        && Files.isRegularFile(dir.resolve(path.substring(1)))) {
                    send(ex, 200, path.endsWith(".png") ? "image/png" : "text/html; charset=UTF-8",
                            Files.readAllBytes(dir.resolve(path.substring(1))));
                    return;
                } else if ("POST".equals(method) && path.endsWith("/api/token")) { // the card gateway's token host
                    JsonObject token = RalroVelServices.token(bank, ex.getRequestHeaders().getFirst("Authorization"),
                            readAll(ex.getRequestBody()));
                    send(ex, token.has("error") ? 400 : 200, "application/json", Reply.GSON.toJson(token));
                    return;
                } else if ("POST".equals(method) && path.startsWith(SERVICE_PATH) && path.endsWith(".json")) {
                    String service = path.substring(SERVICE_PATH.length(), path.length() - ".json".length());
                    reply = post(service, readAll(ex.getRequestBody()));
                } else {
                    send(ex, 404, "text/plain", "not found: " + method + " " + path);
                    return;
                }
            }
            send(ex, 200, "application/json; charset=UTF-8", Reply.GSON.toJson(reply).replace("{server}", baseUrl()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Runs a posted service; the caller holds the bank's lock (a test that posts as a bank's web page does holds it too). */
    public JsonObject post(String service, String body) {
        Entry entry = services.get(service);
        if (entry == null) {
            return Reply.fail("The service " + service + " is not available.").toJson();
        }
        Map<String, String> params = new LinkedHashMap<>();
        try {
            for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                params.put(e.getKey(), v.isJsonNull() ? null : v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        } catch (RuntimeException e) {
            return Reply.fail("The request could not be read.").toJson();
        }
        Call call = new Call(service, params, bank);
        if (entry.needsSession) {
            call.session = bank.liveSession(call.get("session"));
            if (call.session == null) {
                return Reply.fail("Your session has expired. Please log in again.").toJson();
            }
        }
        try {
            return StepUpServices.guard(call, entry.service).toJson();
        } catch (Call.Refusal r) {
            return Reply.fail(r.getMessage()).toJson();
        }
    }

    private JsonObject route() {
        String base = baseUrl();
        JsonObject m = new JsonObject();
        m.addProperty("content_prefix", base + "/content");
        m.addProperty("feature_prefix", base + "/feature/marketing");
        m.addProperty("image_prefix", base + "/images/");
        m.addProperty("sami_prefix", base + "/sami");
        m.addProperty("webview_prefix", base + "/web/");
        m.addProperty("org", bank.org);
        m.addProperty("sami_version", bank.samiVersion);
        return m;
    }

    private JsonObject content(String segmentAndLanguage) {
        String[] parts = segmentAndLanguage.split("/");
        JsonObject bySegment = parts.length == 2 && bank.content.has(parts[0]) ? bank.content.getAsJsonObject(parts[0]) : null;
        if (bySegment != null && !bySegment.has(parts[1]) && offers(parts[1])) {
            parts[1] = "en"; // a language the bank offers without texts of its own gets the English ones
        }
        if (bySegment == null || !bySegment.has(parts[1])) {
            return Reply.fail("No content for " + segmentAndLanguage + ".").toJson();
        }
        return Reply.ok(bySegment.get(parts[1])).toJson();
    }

    /** Whether the marketing reply's appLanguages offer the language. */
    private boolean offers(String language) {
        if (bank.marketing.has("appLanguages")) {
            for (JsonElement l : bank.marketing.getAsJsonArray("appLanguages")) {
                if (language.equals(l.getAsJsonObject().getAsJsonObject("language").get("code").getAsString())) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String k = eq < 0 ? pair : pair.substring(0, eq);
                String v = eq < 0 ? "" : pair.substring(eq + 1);
                q.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            }
        }
        return q;
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int status, String type, String text) throws IOException {
        send(ex, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** Starts on the port given (or a free one), with files from the folder given (or stubs/bank), until killed. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        BankServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
        System.out.println(s.routeUrl());
        System.out.flush();
        Thread.currentThread().join();
    }
}
