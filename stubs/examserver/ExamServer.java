/* Stand-in for the app's exam server (which can't be had): a local HTTPS server on 127.0.0.1:9999 that
   answers the app's *.aspx pages, serves the bank files and the app link under /files/, and the
   Polyv stand-in's videos under /videos/. Its data comes from stubs/examserver/data.json, its
   certificate (for exam-server.example, api.example and video.example) from
   stubs/examserver/examserver.p12, which the test JVMs trust. */
package examserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class ExamServer {

    public static final int PORT = 9999;
    /**
     * Name of the thread that owns a running server. Finding it by name (not through a static field)
     * lets start() stop a server started from another class loader, e.g. another Robolectric sandbox.
     */
    private static final String KEEPER = "examserver-keeper";

    private final File root;
    private final JsonObject data;
    private final Pages pages;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private Thread keeper;

    private ExamServer(File root) throws IOException {
        this.root = root;
        Reader in = new InputStreamReader(new FileInputStream(new File(root, "stubs/examserver/data.json")), "UTF-8");
        try {
            data = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        pages = new Pages(root, data);
    }

    /** Starts a server with fresh state from data.json, stopping any running one first. */
    public static ExamServer start() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (KEEPER.equals(t.getName())) {
                stopKeeper(t);
            }
        }
        final ExamServer server;
        try {
            server = new ExamServer(new File(System.getProperty("examserver.root", ".")));
        } catch (IOException e) {
            throw new IllegalStateException("examserver: cannot read data.json", e);
        }
        final CountDownLatch bound = new CountDownLatch(1);
        final IOException[] failure = new IOException[1];
        // The keeper binds and starts the HTTP server, so its dispatcher thread inherits the daemon
        // flag, then sleeps until interrupted and stops the server.
        server.keeper = new Thread(new Runnable() {
            @Override
            public void run() {
                HttpServer http;
                final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread t = new Thread(r, "examserver-worker");
                        t.setDaemon(true);
                        return t;
                    }
                });
                try {
                    HttpsServer https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(server.tls()));
                    http = https;
                    http.createContext("/", new HttpHandler() {
                        @Override
                        public void handle(HttpExchange exchange) throws IOException {
                            server.handle(exchange);
                        }
                    });
                    http.setExecutor(pool);
                    http.start();
                } catch (IOException e) {
                    failure[0] = e;
                    pool.shutdown();
                    bound.countDown();
                    return;
                }
                bound.countDown();
                try {
                    Thread.sleep(Long.MAX_VALUE);
                } catch (InterruptedException e) {
                    // asked to stop
                } finally {
                    http.stop(0);
                    pool.shutdown();
                }
            }
        }, KEEPER);
        server.keeper.setDaemon(true);
        server.keeper.start();
        try {
            bound.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (failure[0] != null) {
            throw new IllegalStateException("examserver: cannot listen on 127.0.0.1:" + PORT, failure[0]);
        }
        return server;
    }

    /** The TLS context that serves the certificate of stubs/examserver/examserver.p12. */
    private SSLContext tls() throws IOException {
        try (InputStream in = new FileInputStream(new File(root, "stubs/examserver/examserver.p12"))) {
            char[] password = "examserver".toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(in, password);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, password);
            SSLContext tls = SSLContext.getInstance("TLS");
            tls.init(kmf.getKeyManagers(), null, null);
            return tls;
        } catch (GeneralSecurityException e) {
            throw new IOException("examserver: cannot load its certificate", e);
        }
    }

    public void stop() {
        stopKeeper(keeper);
    }

    private static void stopKeeper(Thread t) {
        t.interrupt();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Runs the server alone until the process is killed. */
    public static void main(String[] args) throws InterruptedException {
        ExamServer server = start();
        System.out.println("examserver listening on https://127.0.0.1:" + PORT + "/ (root "
                + server.root.getAbsolutePath() + ")");
        server.keeper.join();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                sendFile(ex, bankOrFile(path.substring("/files/".length())), "application/octet-stream");
            } else if (path.startsWith("/videos/") && path.endsWith(".mp4")) {
                String vid = path.substring("/videos/".length(), path.length() - 4);
                sendFile(ex, video(vid) != null ? videoFile(vid) : null, "video/mp4");
            } else if (path.startsWith("/videos/") && path.endsWith(".json")) {
                String vid = path.substring("/videos/".length(), path.length() - 5);
                JsonObject v = video(vid);
                File f = videoFile(vid);
                if (v == null || !f.isFile()) {
                    send(ex, 404, "text/plain", "no such video".getBytes("UTF-8"));
                } else {
                    Map<String, Object> reply = new LinkedHashMap<String, Object>();
                    reply.put("vid", vid);
                    reply.put("duration", v.get("duration").getAsString());
                    reply.put("filesize", f.length());
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes("UTF-8"));
                }
            } else if (path.endsWith(".aspx")) {
                Map<String, String> params = params(ex);
                Map<String, Object> reply;
                synchronized (pages) {
                    reply = pages.handle(path.substring(1), params);
                }
                if (reply == null) {
                    send(ex, 404, "text/plain", "no such page".getBytes("UTF-8"));
                } else {
                    send(ex, 200, "application/json; charset=utf-8", gson.toJson(reply).getBytes("UTF-8"));
                }
            } else {
                send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
        } finally {
            ex.close();
        }
    }

    /**
     * Request parameters: the query string, then for a POST the top-level keys of the JSON body.
     * JSON nulls are left out; arrays and objects are kept as their JSON text.
     */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new LinkedHashMap<String, String>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    p.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
        }
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            String body = new String(readAll(ex.getRequestBody()), "UTF-8").trim();
            if (body.length() > 0) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    if (v.isJsonPrimitive()) {
                        p.put(e.getKey(), v.getAsString());
                    } else if (!v.isJsonNull()) {
                        p.put(e.getKey(), v.toString());
                    }
                }
            }
        }
        return p;
    }

    private static String decode(String s) throws UnsupportedEncodingException {
        return URLDecoder.decode(s, "UTF-8");
    }

    /** /files/<name>: an exam type's bank file when <name> is its file name, else files/<name>. */
    private File bankOrFile(String name) {
        if (!name.matches("[A-Za-z0-9._-]+") || name.startsWith(".")) {
            return null;
        }
        File bank = pages.bankFileNamed(name);
        return bank != null ? bank : new File(root, "stubs/examserver/files/" + name);
    }

    private JsonObject video(String vid) {
        for (JsonElement e : data.getAsJsonArray("videos")) {
            if (e.getAsJsonObject().get("vid").getAsString().equals(vid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private File videoFile(String vid) {
        return new File(root, "stubs/examserver/files/videos/" + vid + ".mp4");
    }

    private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
        if (f == null || !f.isFile()) {
            send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
            return;
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
        OutputStream out = ex.getResponseBody();
        InputStream in = new FileInputStream(f);
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
