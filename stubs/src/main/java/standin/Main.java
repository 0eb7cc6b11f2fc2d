// The stand-in server's console: loads the plug-in jars of plugins/, then runs one action a line.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URI;

import org.bukkit.Server;
import org.bukkit.entity.Player;

public final class Main {
    private static final String HELP = "Actions: join NAME | quit NAME | op NAME | grant NAME NODE | revoke NAME NODE\n"
            + "  chat NAME TEXT (a /command too) | console COMMAND | sign NAME LINE|LINE|LINE|LINE\n"
            + "  left NAME [sign] | right NAME [sign] | menu NAME SLOT | slot NAME SLOT | drop NAME\n"
            + "  tick N | list | inventory NAME | stop";

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        String profiles = System.getProperty("rcc.profiles-url");
        if (profiles != null && URI.create(profiles).getHost().equals("127.0.0.1")) {
            System.out.println("[server] Mojang's profile lookup stand-in at " + MojangProfiles.start(URI.create(profiles).getPort()));
        }
        Server server = new Server(new File("plugins"));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        server.start(jars == null ? new File[0] : jars);
        System.out.println(HELP);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            String[] w = line.trim().split(" ", 3);
            try {
                switch (w[0]) {
                    case "join": server.join(w[1]); break;
                    case "quit": server.quit(w[1]); break;
                    case "op": server.player(w[1]).op = true; break;
                    case "grant": server.player(w[1]).permissions.add(w[2]); break;
                    case "revoke": server.player(w[1]).permissions.remove(w[2]); break;
                    case "chat": server.chat(w[1], w[2]); break;
                    case "console": server.dispatchCommand(server.getConsoleSender(), line.trim().substring(8)); break;
                    case "sign": server.writeSign(w[1], (w.length > 2 ? w[2] : "").split("\\|", -1)); break;
                    case "left": case "right": server.click(w[1], w[0].equals("left"), w.length > 2); break;
                    case "menu": case "slot": server.clickSlot(w[1], w[0].equals("menu"), Integer.parseInt(w[2])); break;
                    case "drop": server.drop(w[1]); break;
                    case "tick": server.tick(Integer.parseInt(w[1])); break;
                    case "list":
                        for (Player p : server.getOnlinePlayers()) {
                            System.out.println(p.getName() + ": " + p.getPlayerListName());
                        }
                        break;
                    case "inventory": System.out.println(server.player(w[1]).getInventory()); break;
                    default: System.out.println(HELP);
                }
            } catch (RuntimeException e) {
                System.out.println("Can't do that: " + e);
            }
        }
        server.stop();
        System.exit(0);
    }
}
