/*
 * Stand-in for the app's config server, which can't be had here. It answers the splash screen's
 * form POST by looking the posted pgname up in its folder of per-app settings files
 * (<pgname>.json) and returns {"data":[<that app's settings>]}, or {"data":[]} for an app it
 * doesn't hold. It listens on this machine's loopback address, on a free port.
 */
package configserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class ConfigServer {
    private final File appsFolder;
    private final HttpServer server;

    public ConfigServer(File appsFolder) throws IOException {
        this.appsFolder = appsFolder;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::answer);
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String settings = "";
        for (String pair : form.split("&")) {
            String[] field = pair.split("=", 2);
            if (field.length == 2 && URLDecoder.decode(field[0], StandardCharsets.UTF_8).equals("pgname")) {
                File file = new File(appsFolder, URLDecoder.decode(field[1], StandardCharsets.UTF_8) + ".json");
                if (file.isFile()) {
                    settings = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
                }
            }
        }
        byte[] body = ("{\"data\":[" + settings + "]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
