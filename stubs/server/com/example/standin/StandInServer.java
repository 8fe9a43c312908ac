// Stand-in for the app's remote servers (more-apps lists, ideas images): serves stubs/server-files over http:80 and https:443.
package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * URL path = file path under the files folder (apps.php and list.php are JSON files), 404 when absent.
 * System properties: standin.files (default stubs/server-files), standin.keystore (default
 * target/standin-server.p12, PKCS12, password "standin").
 */
public final class StandInServer {

    private static final String STARTED = "standin.server.started";
    private static final char[] PASSWORD = "standin".toCharArray();

    private StandInServer() {
    }

    /**
     * Starts both servers once per JVM. The guard is a system property, locked on the JVM-wide
     * properties object, so calls from other class loaders (Robolectric sandboxes) see it too; a
     * port already in use counts as already serving.
     */
    public static void start() throws IOException, GeneralSecurityException {
        synchronized (System.getProperties()) {
            if (System.getProperty(STARTED) != null) {
                return;
            }
            File root = new File(System.getProperty("standin.files", "stubs/server-files")).getCanonicalFile();
            HttpHandler handler = new FileHandler(root);
            InetAddress loopback = InetAddress.getLoopbackAddress();

            final HttpServer http;
            final HttpsServer https;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
                http.createContext("/", handler);
            } catch (BindException e) {
                System.setProperty(STARTED, "elsewhere");
                return;
            }
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
                https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
                https.createContext("/", handler);
            } catch (BindException e) {
                http.stop(0);
                System.setProperty(STARTED, "elsewhere");
                return;
            }
            // The dispatcher threads take the daemon flag of the thread that starts them, so the
            // servers never keep a finished JVM alive.
            Thread starter = new Thread(new Runnable() {
                @Override
                public void run() {
                    http.start();
                    https.start();
                }
            });
            starter.setDaemon(true);
            starter.start();
            try {
                starter.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            System.setProperty(STARTED, "true");
        }
    }

    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        InputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin-server.p12"));
        try {
            keyStore.load(in, PASSWORD);
        } finally {
            in.close();
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static final class FileHandler implements HttpHandler {

        private final File root;

        FileHandler(File root) {
            this.root = root;
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            try {
                // getPath() is already URL-decoded: "/idea/love/1%20(3).jpg" -> "1 (3).jpg".
                File file = new File(root, exchange.getRequestURI().getPath()).getCanonicalFile();
                if (!file.isFile() || !file.getPath().startsWith(root.getPath() + File.separator)) {
                    exchange.sendResponseHeaders(404, -1);
                    return;
                }
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.getResponseHeaders().set("Content-Type", contentType(file.getName()));
                exchange.sendResponseHeaders(200, body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            } finally {
                exchange.close();
            }
        }

        private static String contentType(String name) {
            if (name.endsWith(".php") || name.endsWith(".json")) {
                return "application/json; charset=utf-8";
            } else if (name.endsWith(".png")) {
                return "image/png";
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg")) {
                return "image/jpeg";
            }
            return "application/octet-stream";
        }
    }
}
