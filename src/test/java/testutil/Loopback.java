package testutil;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpServer;

/**
 * Serves one file over HTTP on a free port of 127.0.0.1 for the programs' URL batch mode; Java's
 * default nonProxyHosts keep 127.* out of the test JVM's proxy.
 */
public final class Loopback implements AutoCloseable {

    private final HttpServer server;
    public final String url;

    public Loopback(File file) throws Exception {
        byte[] body = Files.readAllBytes(file.toPath());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + file.getName();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
