// Stand-in for the vendor's update-check and upload web services (outside servers), on this machine only.
// GET /checkver.php?p=<product> answers "<version> <date>" from a version list given at start (one line per
// product: "<product> <version> <date>"); an unknown product gets an empty body.
// POST /import/upload.php takes a multipart/form-data upload, stores the file part under the "filename" field's
// value in the upload folder, and answers "Status_Return:uploaded" when a non-empty file arrived.
// Usage: java hosts.LocalServices <port> <version list file> <upload folder>
package hosts;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class LocalServices {

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        Map<String, String> versions = new HashMap<>();
        for (String line : Files.readAllLines(new File(args[1]).toPath())) {
            String[] parts = line.trim().split("\\s+", 2);
            if (parts.length == 2) versions.put(parts[0].toLowerCase(), parts[1]);
        }
        File uploads = new File(args[2]);
        uploads.mkdirs();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/checkver.php", ex -> {
            String query = ex.getRequestURI().getRawQuery();
            String product = "";
            if (query != null)
                for (String pair : query.split("&"))
                    if (pair.startsWith("p=")) product = pair.substring(2).toLowerCase();
            reply(ex, versions.getOrDefault(product, ""));
        });
        server.createContext("/import/upload.php", ex -> reply(ex, upload(ex, uploads)));
        server.start();
        System.out.println("listening on 127.0.0.1:" + port);
    }

    private static String upload(HttpExchange ex, File uploads) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("boundary="))
            return "Status_Return:refused";
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] body = readAll(ex.getRequestBody());
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String name = null;
        byte[] file = null;
        for (String part : text.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            if (head.contains("name=\"filename\"")) name = content.trim();
            else if (head.contains("filename=")) file = content.getBytes(StandardCharsets.ISO_8859_1);
        }
        if (file == null || file.length == 0) return "Status_Return:nofile";
        if (name == null || name.isEmpty()) name = "upload.csv";
        Files.write(new File(uploads, new File(name).getName()).toPath(), file);
        return "Status_Return:uploaded";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void reply(HttpExchange ex, String text) throws IOException {
        byte[] bytes = (text + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/plain");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}
