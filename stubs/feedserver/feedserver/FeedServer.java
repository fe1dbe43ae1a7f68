// Stand-in for the news sites, which can't be reached here: a small HTTP server on 127.0.0.1.
// The JVM's own proxy settings (http.proxyHost, http.proxyPort) point the app's unchanged URLs
// at it. It answers each GET with the file put in its folder for that URL's host and path
// (a path that ends in "/" names the file "index" there), and 404 for anything else.
package feedserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;

public class FeedServer implements Closeable {
    private final Path folder;
    private final HttpServer server;

    public FeedServer(Path folder) throws IOException {
        this.folder = folder.toAbsolutePath().normalize();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    /** Sends the JVM's plain HTTP through this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    /** Puts the file that answers the given URL in the folder. */
    public void put(String url, byte[] content) throws IOException {
        URI uri = URI.create(url);
        Path file = fileFor(uri.getHost(), uri.getPath());
        Files.createDirectories(file.getParent());
        Files.write(file, content);
    }

    private Path fileFor(String host, String path) {
        if (path.isEmpty() || path.endsWith("/"))
            path += "index";
        return folder.resolve(host + path).normalize();
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost()
                : exchange.getRequestHeaders().getFirst("Host").replaceFirst(":\\d+$", "");
        Path file = fileFor(host, uri.getPath());
        byte[] body = null;
        if (exchange.getRequestMethod().equals("GET") && file.startsWith(folder) && Files.isRegularFile(file))
            body = Files.readAllBytes(file);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", "application/rss+xml");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
