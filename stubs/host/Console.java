// The stand-in host's console (the start): options --player NAME, --mods a,b, --dir DIR; then one command a line
// from standard input until exit or end of input. A thin parser over Host.
package host;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class Console {
    private Console() {
    }

    public static void main(String[] args) throws Exception {
        String player = "Steve";
        List<String> mods = new ArrayList<>();
        Path dir = Path.of("run");
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--player" -> player = args[i + 1];
                case "--mods" -> mods = Arrays.stream(args[i + 1].split(",")).filter(s -> !s.isBlank()).toList();
                case "--dir" -> dir = Path.of(args[i + 1]);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Host host = new Host(dir, player, mods);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && !line.trim().equals("exit"); line = in.readLine()) {
            if (line.isBlank() || line.startsWith("#")) continue;
            try {
                run(host, line.trim().split("\\s+"));
            } catch (Exception e) {
                Host.print("[host] error: " + e.getMessage());
            }
        }
        host.stop();
        Host.print("[host] stopped");
    }

    private static void run(Host host, String[] w) throws Exception {
        String arg1 = w.length > 1 ? w[1] : null;
        switch (w[0]) {
            case "login" -> host.login(arg1);
            case "logout" -> host.logout(arg1);
            case "as" -> host.send(arg1, w[2], Arrays.asList(w).subList(3, w.length));
            case "key" -> host.key(arg1);
            case "type" -> host.type(String.join(" ", Arrays.asList(w).subList(1, w.length)));
            case "click" -> host.click(Integer.parseInt(arg1), Integer.parseInt(w[2]), w.length > 3 && w[3].equals("right"));
            case "scroll" -> host.scroll(Integer.parseInt(arg1), Integer.parseInt(w[2]), Double.parseDouble(w[3]));
            case "tick" -> host.tick(arg1 == null ? 1 : Integer.parseInt(arg1));
            case "screen" -> {
                host.drawScreen().drawn.stream().filter(d -> d.kind().equals("text") || d.kind().equals("tooltip"))
                        .forEach(d -> Host.print("  " + d));
                host.widgets().forEach(line -> Host.print("  widget " + line));
            }
            case "hud" -> host.drawHud().drawn.forEach(d -> Host.print("  " + d));
            case "set" -> host.set(arg1, w[2], w[3]);
            case "players" -> host.players().forEach(line -> Host.print("  " + line));
            case "ftb" -> host.ftb(w[1].equals("list") ? null : arg1, w[1].equals("list") ? "list" : w[2], w.length > 3 ? w[3] : null)
                    .forEach(line -> Host.print("  " + line));
            case "restart" -> host.restart();
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }
}
