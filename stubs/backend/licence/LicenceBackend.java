/*
 * Stand-in for the licence backend, a server that can't be had here. It listens on 127.0.0.1:
 *   java stubs/backend/licence/LicenceBackend.java PORT [DATA_DIR]      (DATA_DIR: stubs/backend/data)
 * The app finds it through the setting -Delicense.backend=http://127.0.0.1:PORT/
 *
 * GET /login?idcard=ID&file=FILE&name=NAME
 *     {"code":200,"message":"...","data":{"card_id":"...","ck":"..."}} when ID, NAME and FILE stand on one line of
 *     pilots.csv (idcard,name,file,card_id), with a ck made for this sign-in; else {"code":401,"message":"..."}
 * GET /version      version.json, with {host} replaced by the address the request was sent to
 * GET /files/NAME   the file NAME of the folder files/
 */
package licence;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static java.nio.charset.StandardCharsets.UTF_8;

public class LicenceBackend {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "stubs/backend/data");
        System.out.println("licence backend on http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    public static HttpServer start(int port, String dataDir) throws IOException {
        final Path data = Paths.get(dataDir).toAbsolutePath();
        final Path files = data.resolve("files");
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/login", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            String answer = "{\"code\":401,\"message\":\"身份证号、姓名或档案号有误\"}";
            for (String line : Files.readAllLines(data.resolve("pilots.csv"), UTF_8)) {
                String[] pilot = line.split(",");
                if (pilot.length == 4 && pilot[0].equals(query.get("idcard")) && pilot[1].equals(query.get("name"))
                        && pilot[2].equals(query.get("file"))) {
                    answer = "{\"code\":200,\"message\":\"登录成功\",\"data\":{\"card_id\":\"" + pilot[3]
                            + "\",\"ck\":\"" + UUID.randomUUID() + "\"}}";
                }
            }
            send(exchange, 200, answer.getBytes(UTF_8));
        });
        server.createContext("/version", exchange -> {
            String version = new String(Files.readAllBytes(data.resolve("version.json")), UTF_8);
            send(exchange, 200, version.replace("{host}", exchange.getRequestHeaders().getFirst("Host")).getBytes(UTF_8));
        });
        server.createContext("/files/", exchange -> {
            Path file = files.resolve(exchange.getRequestURI().getPath().substring("/files/".length())).normalize();
            if (file.startsWith(files) && Files.isRegularFile(file)) {
                send(exchange, 200, Files.readAllBytes(file));
            } else {
                send(exchange, 404, "not found".getBytes(UTF_8));
            }
        });
        server.start();
        return server;
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> values = new HashMap<>();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] keyValue = pair.split("=", 2);
            values.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], UTF_8) : "");
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
