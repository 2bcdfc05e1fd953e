package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Stands in for the app's servers, none of which can be reached here: one HTTP server on 127.0.0.1 that the
 * JVM's proxy settings send every http and https request to, so that no URL in the code changes.
 * <p>
 * Plain http arrives as proxy requests (absolute URI in the request line); https arrives as CONNECT, after
 * which TLS is spoken inside the tunnel with the key that build/make-truststore.sh made (a SAN for each host
 * the code names; system property {@code standin.keystore}, the client side trusts {@code standin.truststore}).
 * <p>
 * Answers come from the content folder, never from the server itself; GET, POST and PUT alike (a request
 * body is read and ignored), so a run decides what each call answers:
 * <ul>
 * <li>{@code https://host/a/b.json} is the file {@code <content>/host/a/b.json};</li>
 * <li>a path that ends in {@code /} or names a folder is the file {@code index} in that folder;</li>
 * <li>with a query, the file named as above plus {@code _} and the decoded query, each character of it
 *     other than letters, digits and {@code . _ = -} made {@code _}, is tried first
 *     ({@code /list?page=2&n=9} tries {@code list_page=2_n=9}, then {@code list});</li>
 * <li>a file missing under the host's folder is looked for the same way under {@code <content>/any-host/},
 *     so one file can answer a path on every host;</li>
 * <li>no such file: 404. Content-Type follows the file's extension.</li>
 * </ul>
 * Each response closes its connection. One line per request goes to stderr: method, host and path, status.
 */
public final class StandInServer {
    private static final String PASSWORD = "standin";
    private static final String ANY_HOST = "any-host";
    private static final Map<String, String> TYPES = Map.of("json", "application/json", "xml", "text/xml",
            "html", "text/html", "png", "image/png", "jpg", "image/jpeg", "gif", "image/gif",
            "mp3", "audio/mpeg", "pdf", "application/pdf");

    private final Path content;
    private ServerSocket server;
    private SSLSocketFactory tls;

    public StandInServer(Path content) {
        this.content = content;
    }

    /** Binds 127.0.0.1 on a free port and serves on daemon threads; returns the port. */
    public int start() throws IOException {
        return listen(0);
    }

    private int listen(int port) throws IOException {
        tls = serverContext().getSocketFactory();
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        daemon(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    daemon(() -> serve(s));
                }
            } catch (IOException closed) {
                // stop()
            }
        });
        return server.getLocalPort();
    }

    /**
     * Sends this JVM's http and https traffic here (http(s).proxyHost/Port; http.nonProxyHosts back to the
     * JDK default, which leaves out only localhost) and, unless javax.net.ssl.trustStore is already set,
     * trusts the build's trust store. The JDK builds its default SSLContext once, on the first TLS use, and
     * keeps it: call this before anything in the JVM has used TLS, or set javax.net.ssl.trustStore on the
     * command line (the test JVM gets it from app/pom.xml).
     */
    public void useAsProxy() {
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        System.clearProperty("http.nonProxyHosts");
        if (System.getProperty("javax.net.ssl.trustStore") == null) {
            System.setProperty("javax.net.ssl.trustStore", store("truststore"));
            System.setProperty("javax.net.ssl.trustStorePassword", PASSWORD);
        }
    }

    public void stop() throws IOException {
        server.close();
    }

    /** Arguments: the content folder, and optionally the port (else a free one). Prints the port. */
    public static void main(String[] args) throws Exception {
        StandInServer s = new StandInServer(Path.of(args[0]));
        System.out.println(s.listen(args.length > 1 ? Integer.parseInt(args[1]) : 0));
        Thread.currentThread().join();
    }

    private static String store(String kind) {
        return System.getProperty("standin." + kind, "app/target/standin-" + kind + ".p12");
    }

    private static SSLContext serverContext() throws IOException {
        try (InputStream in = new FileInputStream(store("keystore"))) {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(in, PASSWORD.toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "standin");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = readHeaders(in);
            String host = null;
            if (line[0].equals("CONNECT")) {
                host = line[1].substring(0, line[1].lastIndexOf(':'));
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                in = ssl.getInputStream();
                out = ssl.getOutputStream();
                line = readLine(in).split(" ");
                headers = readHeaders(in);
            }
            readBody(in, headers);
            URI uri = URI.create(line[1]);
            if (uri.getHost() != null) host = uri.getHost();
            if (host == null) host = headers.getOrDefault("host", "").replaceFirst(":\\d+$", "");
            Path file = find(host.toLowerCase(Locale.ROOT), uri.getPath(), uri.getQuery());
            byte[] body = file == null ? new byte[0] : Files.readAllBytes(file);
            String name = file == null ? "" : file.getFileName().toString();
            String type = TYPES.getOrDefault(name.substring(name.lastIndexOf('.') + 1),
                    "application/octet-stream");
            out.write(((file == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
                    + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            out.write(body);
            out.close();
            System.err.println("standin: " + line[0] + " " + host + line[1].replaceFirst("^[a-z]+://[^/]*", "")
                    + " " + (file == null ? 404 : 200));
        } catch (IOException | RuntimeException e) {
            System.err.println("standin: " + e);
        }
    }

    private Path find(String host, String path, String query) {
        for (String dir : new String[] {host, ANY_HOST}) {
            Path file = content.resolve(dir).resolve(path.isEmpty() ? "" : path.substring(1));
            if (path.isEmpty() || path.endsWith("/") || Files.isDirectory(file)) file = file.resolve("index");
            if (query != null) {
                String safe = query.replaceAll("[^A-Za-z0-9._=-]", "_");
                Path withQuery = file.resolveSibling(file.getFileName() + "_" + safe);
                if (Files.isRegularFile(withQuery)) return withQuery;
            }
            if (Files.isRegularFile(file)) return file;
        }
        return null;
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> headers = new HashMap<>();
        for (String h; !(h = readLine(in)).isEmpty(); ) {
            int colon = h.indexOf(':');
            headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
        }
        return headers;
    }

    /** Reads and drops a request body: Content-Length or chunked. */
    private static void readBody(InputStream in, Map<String, String> headers) throws IOException {
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (int n; (n = Integer.parseInt(readLine(in).split(";")[0].trim(), 16)) > 0; readLine(in)) {
                in.readNBytes(n);
            }
            readHeaders(in);
        } else {
            in.readNBytes(Integer.parseInt(headers.getOrDefault("content-length", "0")));
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b < 0) throw new IOException("connection closed");
            if (b != '\r') line.write(b);
        }
        return line.toString(StandardCharsets.ISO_8859_1);
    }
}
