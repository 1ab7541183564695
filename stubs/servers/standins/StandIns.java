/*
 * Stand-in servers (test code, not part of the app). The TSC (vehicle server) and the GDC (login
 * and portal) command real cars, so they are not rebuilt: this starts one in-process HTTPS
 * listener on port 443 at a loopback address of this JVM's own, names it in the JVM's hosts file
 * for the servers' host names, and hands each request to the stand-in for its path: Gdc, Tsc, and
 * the handlers other stand-ins register in start(). They answer from the requests and from the
 * data file standins.xml; the certificate for all host names is in standins.p12 beside it.
 *
 * The JVM runs with -Djdk.net.hosts.file=<a writable file> and
 * -Djavax.net.ssl.trustStore=<this folder>/standins.p12 -Djavax.net.ssl.trustStorePassword=standins
 * (surefire's argLine in pom.xml). One JVM per hosts file at a time.
 */
package standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {
    /** The host names the listener answers for, all of them in the certificate. */
    static final String[] HOSTS = {"tsc.econnect.example", "gdc.econnect.example", "maps.googleapis.com", "api.twitter.com"};
    private static final String PASSWORD = "standins";
    /**
     * Robolectric loads these classes once per sandbox, so the listener is kept where every copy
     * finds it, with the copy whose handlers serve it now.
     */
    private static final String SERVER = "standins.server";
    private static final String OWNER = "standins.owner";
    private static final Map<String, HttpHandler> ROUTES = new LinkedHashMap<>();
    static Data data;

    private StandIns() {
    }

    /** Starts the listener once per JVM and loads the data; later calls do nothing. */
    public static synchronized void start() {
        Properties shared = System.getProperties();
        if (shared.get(OWNER) == StandIns.class) {
            return;
        }
        ROUTES.put("/gbmo/", new Gdc());
        ROUTES.put("/remoteservices/", new Tsc());
        ROUTES.put("/maps/api/place/textsearch/json", new PlacesStandIn(folder().resolve("places.txt")));
        Twitter twitter = new Twitter();
        ROUTES.put("/oauth/", twitter);
        ROUTES.put("/1.1/statuses/", twitter);
        try {
            HttpsServer server = (HttpsServer) shared.get(SERVER);
            if (server == null) {
                server = listen();
                shared.put(SERVER, server);
            } else {
                server.removeContext("/");
            }
            reset();
            server.createContext("/", StandIns::dispatch);
            shared.put(OWNER, StandIns.class);
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("the stand-in servers did not start", e);
        }
    }

    /** Loads standins.xml anew: sessions, settings, timers, uploads and car states start over. */
    public static synchronized void reset() {
        try {
            data = Data.load(folder().resolve("standins.xml"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The vehicle with this VIN as the stand-ins keep it (nickname, mail, timers, report), or null. */
    public static synchronized Data.Vehicle vehicle(String vin) {
        for (Data.User user : data.users.values()) {
            if (user.vehicle(vin) != null) {
                return user.vehicle(vin);
            }
        }
        return null;
    }

    /** The user with this ID (support addresses, last G-Memory point, vehicles), or null. */
    public static synchronized Data.User user(String id) {
        return data.users.get(id);
    }

    /** The uploads kept so far, oldest first. */
    public static synchronized List<Data.Upload> uploads() {
        return List.copyOf(data.uploads);
    }

    private static Path folder() {
        String keystore = System.getProperty("javax.net.ssl.trustStore");
        if (keystore == null) {
            throw new IllegalStateException("run with -Djavax.net.ssl.trustStore=stubs/servers/standins/standins.p12");
        }
        return Paths.get(keystore).toAbsolutePath().getParent();
    }

    private static HttpsServer listen() throws IOException, GeneralSecurityException {
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile == null) {
            throw new IllegalStateException("run with -Djdk.net.hosts.file=<file>");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = Files.newInputStream(folder().resolve("standins.p12"))) {
            keys.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        Random random = new Random();
        for (int tries = 1; ; tries++) {
            // Linux answers on all of 127/8; another JVM may hold the address picked, so pick again
            InetAddress address = InetAddress.getByAddress(new byte[] {127,
                    (byte) (1 + random.nextInt(254)), (byte) random.nextInt(256), (byte) (1 + random.nextInt(254))});
            HttpsServer server;
            try {
                server = HttpsServer.create(new InetSocketAddress(address, 443), 0);
            } catch (BindException e) {
                if (tries == 20) {
                    throw e;
                }
                continue;
            }
            server.setHttpsConfigurator(new HttpsConfigurator(tls));
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "standins");
                thread.setDaemon(true);
                return thread;
            }));
            // the JDK reads this file at each lookup; the names point at this JVM's listener only
            Path hosts = Paths.get(hostsFile);
            Files.createDirectories(hosts.toAbsolutePath().getParent());
            Files.write(hosts, ("127.0.0.1 localhost\n" + address.getHostAddress() + " "
                    + String.join(" ", HOSTS) + "\n").getBytes(StandardCharsets.UTF_8));
            // started from a daemon thread, the listener's thread is a daemon too and lets the JVM end
            Thread starter = new Thread(server::start);
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return server;
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            for (Map.Entry<String, HttpHandler> route : ROUTES.entrySet()) {
                if (path.startsWith(route.getKey())) {
                    synchronized (StandIns.class) {
                        route.getValue().handle(exchange);
                    }
                    return;
                }
            }
            answer(exchange, 404, "text/plain", "no stand-in serves " + path);
        } catch (IllegalArgumentException e) {
            answer(exchange, 400, "text/plain", String.valueOf(e.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            answer(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    /** Sends a reply, gzipped when the request accepts gzip. */
    static void answer(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        String accepted = exchange.getRequestHeaders().getFirst("Accept-Encoding");
        if (accepted != null && accepted.contains("gzip")) {
            ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            try (GZIPOutputStream out = new GZIPOutputStream(zipped)) {
                out.write(bytes);
            }
            bytes = zipped.toByteArray();
            exchange.getResponseHeaders().set("Content-Encoding", "gzip");
        }
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
