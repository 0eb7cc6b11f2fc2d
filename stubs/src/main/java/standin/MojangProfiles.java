// Stand-in for Mojang's profile lookup (POST a JSON array of names, answered by a JSON array of
// {"id", "name"}), served on the loopback: each name that can be a player's (3 to 16 letters, digits or _) gets
// the offline-mode UUID the stand-in server gives; others are not found.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.bukkit.Server;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public final class MojangProfiles {
    private MojangProfiles() {
    }

    /** Serves the lookup on this port of the loopback (0: any free port) and returns its address. */
    @SuppressWarnings("unchecked")
    public static String start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/profiles/minecraft", exchange -> {
            JSONArray profiles = new JSONArray();
            try {
                for (Object name : (JSONArray) new JSONParser().parse(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))) {
                    if (!((String) name).matches("\\w{3,16}")) {
                        continue;
                    }
                    JSONObject profile = new JSONObject();
                    profile.put("id", Server.offlineUuid((String) name).toString().replace("-", ""));
                    profile.put("name", name);
                    profiles.add(profile);
                }
            } catch (ParseException e) {
                throw new IOException(e);
            }
            byte[] body = profiles.toJSONString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/profiles/minecraft";
    }
}
