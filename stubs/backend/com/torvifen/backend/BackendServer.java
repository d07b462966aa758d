/*
 * Backend stand-in (README, "Backend stand-in"): a small working replacement for the REST backend that the
 * SDK (it.norlarel.sdk) and the receipt engine call, which can't be had here. Compiled for the tests and the
 * start command only, never into the app.
 *
 * This class is the transport: the JDK's own HTTPS server on this machine (localhost) only, TLS 1.2 with an
 * RSA self-signed certificate for localhost (localhost.p12 beside the seed; truststore.p12 holds the same
 * certificate for the client JVMs) and the static-RSA suites of the SDK's client. BackendStore does the work.
 * The base URL, API version and guest token come from the caller; main() reads them from the app's own
 * settings (src/main/res/values/backend.xml). -Dbackend.blocked=true makes every call answer 401/5030.
 */
package com.torvifen.backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public class BackendServer {

    /** The static-RSA suites of the SDK's client list that a current JDK still offers. */
    static final String[] CIPHER_SUITES = {"TLS_RSA_WITH_AES_128_CBC_SHA", "TLS_RSA_WITH_AES_256_CBC_SHA",
            "TLS_RSA_WITH_AES_128_CBC_SHA256", "TLS_RSA_WITH_AES_256_CBC_SHA256"};
    static final char[] KEY_PASSWORD = "norlarel".toCharArray();

    private final HttpsServer server;
    private final String basePath;
    private final BackendStore store;
    private volatile boolean appBlocked;
    boolean verbose;

    /**
     * @param baseUrl    the app's backend_base_url, e.g. https://localhost:18443/api
     * @param apiVersion the app's backend_api_version (v1)
     * @param guestToken the app's backend_guest_token: the session of nobody
     * @param dir        the folder with seed.json and localhost.p12 (stubs/backend)
     */
    public BackendServer(String baseUrl, String apiVersion, String guestToken, Path dir) throws Exception {
        URL url = new URL(baseUrl + "/" + apiVersion + "/");
        basePath = url.getPath();
        String seed = new String(Files.readAllBytes(dir.resolve("seed.json")), StandardCharsets.UTF_8);
        store = new BackendStore(url.toString(), apiVersion, guestToken, seed);

        // SunJSSE by name: under Robolectric, Conscrypt stands first among the providers of this JVM
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(dir.resolve("localhost.p12"))) {
            keys.load(in, KEY_PASSWORD);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        kmf.init(keys, KEY_PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLSv1.2", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        // Under Robolectric, Conscrypt stands first among this JVM's providers, and SunJSSE's first engine fails
        // on Conscrypt's elliptic-curve parameters (ECFieldF2m): its first engine is made with Conscrypt set aside.
        Provider first = Security.getProviders()[0];
        boolean aside = first.getName().equals("Conscrypt");
        if (aside) {
            Security.removeProvider(first.getName());
        }
        try {
            ssl.createSSLEngine();
        } finally {
            if (aside) {
                Security.insertProviderAt(first, 1);
            }
        }

        server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), url.getPort()), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl) {
            @Override
            public void configure(HttpsParameters params) {
                SSLParameters p = ssl.getDefaultSSLParameters();
                p.setProtocols(new String[]{"TLSv1.2"});
                p.setCipherSuites(CIPHER_SUITES);
                params.setSSLParameters(p);
            }
        });
        // A thread per exchange: a client that leaves a connection half-way (a test that ends while
        // its pictures still load) must not hold up the others.
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    /** Back to the seed: accounts, receipts, sessions and everything posted since are dropped. */
    public void reset() {
        store.reset();
        appBlocked = false;
    }

    /** While on, every call answers HTTP 401 with errorCode 5030 (the app-blocked signal). */
    public void setAppBlocked(boolean blocked) {
        appBlocked = blocked;
    }

    /** Closes every open session, as an expiry would: the next session-scoped call answers 401/4010. */
    public void expireSessions() {
        store.expireSessions();
    }

    private void handle(HttpExchange exchange) {
        BackendStore.Reply reply;
        try {
            Request request = new Request(exchange, basePath);
            if (verbose) {
                System.out.println(request.method + " " + exchange.getRequestURI());
            }
            if (appBlocked) {
                throw new BackendStore.ApiError(401, 5030, "Applicazione bloccata: aggiorna l'app per continuare");
            }
            synchronized (store) {
                reply = store.handle(request);
            }
        } catch (BackendStore.ApiError e) {
            reply = BackendStore.Reply.error(e);
        } catch (Exception e) {
            e.printStackTrace();
            reply = BackendStore.Reply.error(new BackendStore.ApiError(500, 5000, "Errore interno: " + e));
        }
        try (OutputStream out = exchange.getResponseBody()) {
            exchange.getResponseHeaders().set("Content-Type", reply.type);
            exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            out.write(reply.body);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    /** One call: its route under the base path, query, headers and the form or multipart body. */
    static class Request {
        final String method;
        final String route;
        final Map<String, List<String>> query = new HashMap<>();
        final Map<String, String> form = new HashMap<>();
        final Map<String, byte[]> parts = new HashMap<>();
        final HttpExchange exchange;

        Request(HttpExchange exchange, String basePath) throws Exception {
            this.exchange = exchange;
            method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            if (!path.startsWith(basePath)) {
                throw new BackendStore.ApiError(404, 4040, "Servizio non trovato: " + path);
            }
            route = path.substring(basePath.length());
            parse(exchange.getRequestURI().getRawQuery(), query);
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    body.write(buf, 0, n);
                }
            }
            String type = header("Content-Type");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                Map<String, List<String>> fields = new HashMap<>();
                parse(new String(body.toByteArray(), StandardCharsets.UTF_8), fields);
                fields.forEach((k, v) -> form.put(k, v.get(0)));
            } else if (type.startsWith("multipart/")) {
                Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
                if (m.find()) {
                    multipart(body.toByteArray(), ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1));
                }
            }
        }

        /** Header by name, in any case ("" when absent). */
        String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        String query(String name) {
            List<String> v = query.get(name);
            return v == null ? null : v.get(0);
        }

        /** The form field (or multipart part) dataValue, read as JSON; an empty object when absent. */
        JsonObject data() {
            String text = form.containsKey("dataValue") ? form.get("dataValue")
                    : parts.containsKey("dataValue") ? new String(parts.get("dataValue"), StandardCharsets.UTF_8) : "";
            if (text.trim().isEmpty()) {
                return new JsonObject();
            }
            try {
                return JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new BackendStore.ApiError(400, 4000, "dataValue non valido");
            }
        }

        private static void parse(String text, Map<String, List<String>> into) throws Exception {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                into.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
            }
        }

        private void multipart(byte[] body, byte[] boundary) {
            int at = indexOf(body, boundary, 0);
            while (at >= 0) {
                int start = at + boundary.length + 2; // past the boundary and its CRLF (or "--" at the end)
                int next = indexOf(body, boundary, start);
                if (next < 0 || start >= body.length) {
                    return;
                }
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(body, start, Math.max(0, headersEnd - start), StandardCharsets.UTF_8);
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (headersEnd >= 0 && headersEnd < next && name.find()) {
                    int from = headersEnd + 4;
                    int to = Math.max(from, next - 2); // the CRLF before the next boundary
                    byte[] content = new byte[to - from];
                    System.arraycopy(body, from, content, 0, content.length);
                    parts.put(name.group(1), content);
                }
                at = next;
            }
        }

        private static int indexOf(byte[] data, byte[] what, int from) {
            outer:
            for (int i = Math.max(0, from); i <= data.length - what.length; i++) {
                for (int j = 0; j < what.length; j++) {
                    if (data[i + j] != what[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }

    /**
     * Runs the stand-in on its own with the app's settings, from the project's root (README):
     * mvn -B -q test-compile exec:java -Dexec.mainClass=com.torvifen.backend.BackendServer -Dexec.classpathScope=test
     */
    public static void main(String[] args) throws Exception {
        String xml = new String(Files.readAllBytes(Paths.get("src/main/res/values/backend.xml")), StandardCharsets.UTF_8);
        BackendServer server = new BackendServer(setting(xml, "backend_base_url"), setting(xml, "backend_api_version"),
                setting(xml, "backend_guest_token"), Paths.get("stubs/backend"));
        server.verbose = true;
        server.setAppBlocked(Boolean.getBoolean("backend.blocked"));
        server.start();
        System.out.println("Backend stand-in on " + setting(xml, "backend_base_url") + "/" + setting(xml, "backend_api_version")
                + "/" + (Boolean.getBoolean("backend.blocked") ? " (app blocked: 5030)" : ""));
    }

    private static String setting(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\"[^>]*>([^<]*)</string>").matcher(xml);
        if (!m.find()) {
            throw new IllegalStateException("backend.xml has no " + name);
        }
        return m.group(1).trim();
    }
}
