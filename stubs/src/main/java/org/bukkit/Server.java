// Stand-in for a Bukkit server: loads the plug-ins in plugins/, then runs console lines from standard input.
package org.bukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;
import org.yaml.snakeyaml.Yaml;

public class Server {
    private final File folder;
    private final PluginManager pluginManager = new PluginManager();
    private final List<JavaPlugin> plugins = new ArrayList<>();
    private final Map<String, Command> commands = new HashMap<>();
    private final Map<String, World> worlds = new HashMap<>();
    private final Map<String, Player> players = new HashMap<>();
    private final CommandSender console = new CommandSender();

    /** A server whose folder holds plugins/. */
    public Server(File folder) {
        this.folder = folder;
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%4$s] [%3$s] %5$s%n");
        Server server = new Server(new File("."));
        File[] jars = new File("plugins").listFiles((dir, name) -> name.endsWith(".jar"));
        for (File jar : jars == null ? new File[0] : jars) {
            server.load(jar);
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
            server.dispatch(line);
        }
        server.stop();
    }

    public PluginManager getPluginManager() {
        return pluginManager;
    }

    /** Loads and enables the plug-in in a jar or a folder of classes, as its plugin.yml describes it. */
    public JavaPlugin load(File source) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[] {source.toURI().toURL()}, Server.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        String name = (String) description.get("name");
        Map<String, Command> own = new HashMap<>();
        Map<?, ?> declared = (Map<?, ?>) description.getOrDefault("commands", Map.of());
        for (Object command : declared.keySet()) {
            own.put(command.toString(), new Command(command.toString()));
        }
        commands.putAll(own);
        JavaPlugin plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        plugin.init(this, name, new File(folder, "plugins/" + name), own);
        plugins.add(plugin);
        plugin.onEnable();
        return plugin;
    }

    /** Runs one console line; a line that can't be read prints what was wrong. */
    public void dispatch(String line) {
        // Unlike Bukkit's dispatchCommand, this also takes the test lines setblock, move, quit and
        // "as <player>" directly. Only other first words are looked up as declared commands from
        // the console.
        String[] words = line.trim().split("\\s+");
        try {
            switch (words[0]) {
                case "setblock" -> world(words[1]).getBlockAt(Integer.parseInt(words[2]), Integer.parseInt(words[3]),
                        Integer.parseInt(words[4])).setType(Material.valueOf(words[5].toUpperCase()));
                case "move" -> move(words[1], world(words[2]), Arrays.stream(words, 3, 9).mapToDouble(Double::parseDouble).toArray());
                case "quit" -> {
                    pluginManager.callEvent(new PlayerQuitEvent(player(words[1])));
                    players.remove(words[1]);
                }
                case "as" -> command(player(words[1]), Arrays.copyOfRange(words, 2, words.length));
                default -> command(console, words);
            }
        } catch (Exception e) {
            System.out.println("Can't run '" + line + "': " + e);
        }
    }

    public void stop() {
        plugins.forEach(JavaPlugin::onDisable);
    }

    private World world(String name) {
        return worlds.computeIfAbsent(name, World::new);
    }

    private Player player(String name) {
        return players.computeIfAbsent(name, Player::new);
    }

    /** The player steps from p[0..2] to p[3..5]: its velocity is the step, then the move event may change it. */
    private void move(String name, World world, double[] p) throws ReflectiveOperationException {
        Player player = player(name);
        player.setWorld(world);
        // A Bukkit server does not set the velocity to the step on a move. Here it does, so the
        // printed velocity is the step unless a listener replaces it.
        player.setVelocity(new Vector(p[3] - p[0], p[4] - p[1], p[5] - p[2]));
        pluginManager.callEvent(new PlayerMoveEvent(player, new Location(world, p[0], p[1], p[2]), new Location(world, p[3], p[4], p[5])));
        Vector velocity = player.getVelocity();
        System.out.println(name + " velocity " + velocity.getX() + " " + velocity.getY() + " " + velocity.getZ());
    }

    private void command(CommandSender sender, String[] words) {
        Command command = commands.get(words[0]);
        if (command == null) {
            System.out.println("Unknown command: " + words[0]);
        } else {
            command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        }
    }
}
