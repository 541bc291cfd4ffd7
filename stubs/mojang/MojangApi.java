// Stand-in of Mojang's profile API on loopback, for trying the plugin without internet: not Mojang's service.
// java stubs/mojang/MojangApi.java <port> <premium name>... answers GET /users/profiles/minecraft/<name>
// with 200 and a profile for a premium name, in any case, and 404 for any other name.
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.UUID;

import com.sun.net.httpserver.HttpServer;

public class MojangApi {
    public static void main(String[] args) throws Exception {
        var server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
        server.createContext("/users/profiles/minecraft/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String asked = path.substring(path.lastIndexOf('/') + 1);
            var name = Arrays.stream(args).skip(1).filter(asked::equalsIgnoreCase).findFirst();
            if (name.isEmpty()) {
                exchange.sendResponseHeaders(404, -1);
            } else {
                String id = UUID.nameUUIDFromBytes(asked.toLowerCase().getBytes()).toString().replace("-", "");
                byte[] body = ("{\"id\": \"" + id + "\", \"name\": \"" + name.get() + "\"}").getBytes();
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }
}
