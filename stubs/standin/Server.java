// Stand-in for a Bukkit server (not shipped): loads the plug-in from plugin.yml, ticks 20 times a second and runs
// console lines (see the README) on one main thread.
package standin;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Consumer;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public class Server implements PluginManager, BukkitScheduler, ConsoleCommandSender {

    public final Map<String, Player> players = new HashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Map.Entry<Long, Runnable>> tasks = new ArrayList<>();
    private final JavaPlugin plugin;
    private long tick;

    record OnlinePlayer(String getName, UUID getUniqueId) implements Player {
        public void sendMessage(String message) {
            System.out.println(getName + " <- " + message);
        }
    }

    public Server(File folder) throws Exception {
        Bukkit.server = this;
        Map<String, Object> description = new Yaml().load(getClass().getResourceAsStream("/plugin.yml"));
        plugin = (JavaPlugin) Class.forName((String) description.get("main")).getConstructor().newInstance();
        plugin.name = (String) description.get("name");
        plugin.dataFolder = new File(folder, "plugins/" + plugin.name);
        for(String name : ((Map<String, Object>) description.get("commands")).keySet()) {
            plugin.commands.put(name, new PluginCommand());
        }
        plugin.onEnable();
    }

    public static void main(String[] args) throws Exception {
        Server server = new Server(new File("."));
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            Scanner in = new Scanner(System.in);
            while(in.hasNextLine()) lines.add(in.nextLine());
            lines.add("stop");
        });
        reader.setDaemon(true);
        reader.start();
        while(true) {
            Thread.sleep(50);
            server.tick();
            for(String line; (line = lines.poll()) != null; ) {
                if(!server.console(line)) return;
            }
        }
    }

    /** Runs one console line; false once "stop" has disabled the plug-in. */
    public boolean console(String line) throws Exception {
        String[] words = line.split(" ", 3);
        if(line.equals("stop")) {
            plugin.onDisable();
            return false;
        } else if(words[0].equals("join")) {
            Player player = new OnlinePlayer(words[1], UUID.nameUUIDFromBytes(("OfflinePlayer:" + words[1]).getBytes(StandardCharsets.UTF_8)));
            players.put(player.getName(), player);
            PlayerJoinEvent event = new PlayerJoinEvent(player);
            for(Listener listener : listeners) {
                // getMethods finds only public handlers, while Bukkit also registers non-public
                // ones; priorities are ignored here.
                for(Method method : listener.getClass().getMethods()) {
                    if(method.isAnnotationPresent(EventHandler.class) && method.getParameterTypes()[0].isInstance(event)) method.invoke(listener, event);
                }
            }
        } else if(words[0].equals("sudo")) {
            dispatch(players.get(words[1]), words[2]);
        } else {
            dispatch(this, line);
        }
        return true;
    }

    public void tick() {
        tick++;
        for(Map.Entry<Long, Runnable> task : List.copyOf(tasks)) {
            if(task.getKey() <= tick) {
                tasks.remove(task);
                task.getValue().run();
            }
        }
    }

    public boolean dispatch(CommandSender sender, String commandLine) {
        String[] words = commandLine.split(" ");
        PluginCommand command = plugin.commands.get(words[0]);
        if(command == null) {
            // Commands the plug-in does not own are only printed, not run, so say or kick here
            // have no effect, unlike on a real server.
            System.out.println(sender.getName() + " issued server command: " + commandLine);
            return true;
        }
        return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        listeners.add(listener);
    }

    public void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay) {
        tasks.add(Map.entry(tick + delay, () -> task.accept(new BukkitTask() {})));
    }

    public void sendMessage(String message) {
        System.out.println(message);
    }

    public String getName() {
        return "Console";
    }
}
