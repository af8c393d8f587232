// Stand-in for the provider's device server (GetDeviceID.php, selectEmail.php): a small working
// replacement that answers from a registry file, one device a line: device ID, MacAddress value, email.
package deviceserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class DeviceServer {
    private final Map<String, String> emails = new HashMap<>();
    private final HttpServer server;

    public DeviceServer(int port, Path registry) throws IOException {
        for (String line : Files.readAllLines(registry)) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3)
                emails.put(fields[0] + " " + fields[1], fields[2]);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String email = emails.get(query.get("DeviceID") + " " + query.get("MacAddress"));
        String path = exchange.getRequestURI().getPath();
        String body = path.endsWith("/GetDeviceID.php") ? (email != null ? "success" : "no success")
                : path.endsWith("/selectEmail.php") ? (email != null ? email : "") : null;
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        DeviceServer server = new DeviceServer(Integer.parseInt(args[0]), Path.of(args[1]));
        System.out.println("Device server on http://127.0.0.1:" + server.port() + "/");
    }
}
