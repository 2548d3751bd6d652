/*
 * Keeps an in-memory queue of console commands, each paired with a player name or UUID string, and
 * runs each one once its player is online. Entries arrive through scheduleNewCommand, which also
 * runs them at once if the target is already online. onJoin checks the queue again a few ticks
 * after each join, and checkScheduledCommands dispatches and drops every matching entry. Queue
 * changes are reported through sendToDiscord, which posts only if onEnable accepted a webhook URL
 * from the config. Nothing is persisted, so on disable the remaining entries are only logged and
 * posted as a final report.
 */
package msi.schneeeule.scheduleCommands;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import msi.schneeeule.scheduleCommands.Commands.ScheduleCommand;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public final class ScheduleCommands extends JavaPlugin implements Listener {

    private static ScheduleCommands instance;
    /**
     * Entries are kept in insertion order. The key is the target as given, and the value is the
     * raw command with its placeholders still unreplaced.
     */
    private List<Map.Entry<String, String>> scheduledCommands = new ArrayList<>();
    /**
     * Stays false when the config has no webhook, which makes every sendToDiscord call return at
     * once.
     */
    private boolean sendDiscordLogs = false;
    private URL discordWebHook;

    private int taskDelay = 20;

    @Override
    public void onEnable() {
        instance = this;
        PluginManager plm = Bukkit.getPluginManager();
        plm.registerEvents(instance, instance);
        saveDefaultConfig();
        // An absent or blank discordWebHook value leaves Discord logging off. A malformed value is
        // rethrown, so enable stops before the schedule executor is registered.
        if(instance.getConfig().getString("discordWebHook") != null && !instance.getConfig().getString("discordWebHook").trim().isEmpty()) {
            try {
                this.discordWebHook = new URL(instance.getConfig().getString("discordWebHook"));
                this.sendDiscordLogs = true;
            } catch (MalformedURLException e) {
                this.sendDiscordLogs = false;
                throw new RuntimeException(e);
            }
        }

        getCommand("schedule").setExecutor(new ScheduleCommand());
    }

    @Override
    public void onDisable() {
        closeScheduleManager();
    }

    public static ScheduleCommands getInstance() {
        return  instance;
    }

    public void scheduleNewCommand(String target, String command) {
        scheduledCommands.add(Map.entry(target, command));
        sendToDiscord("The command `" + command + "` has been requested and is now waiting for `" + target +"`");
        // check if the player is already online
        Player player = Bukkit.getPlayer(target);
        // getPlayer looks the target up as a name. When the target is a UUID string, this loop
        // finds the matching online player instead, so a command queued for an online player runs
        // immediately in either form.
        for(Player online : Bukkit.getOnlinePlayers()) if(online.getUniqueId().toString().equals(target)) player = online;
        if(player != null) {
            checkScheduledCommands(player);
        }
    }

    public List<Map.Entry<String, String>> getScheduledCommands() {
        return scheduledCommands;
    }

    public boolean removeScheduledCommand(int index) {
        // Only positions 0 to size-1 are valid. For a queue of 3, index 3 or -1 returns false and
        // changes nothing.
        if(index >= 0 && index < scheduledCommands.size()) {
            String target = scheduledCommands.get(index).getKey();
            String command = scheduledCommands.get(index).getValue();
            sendToDiscord("The command `" + command + "` has been removed from the queue for `" + target +"`");
            // The Discord message is sent before the removal. Removing shifts later entries down
            // by one.
            scheduledCommands.remove(index);
            return true;
        }
        return false;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        // The check runs 8 ticks after the join event rather than inside it, which is 0.4 seconds
        // at 20 ticks per second.
        Bukkit.getScheduler().runTaskLater(instance, task -> {
            checkScheduledCommands(event.getPlayer());
        }, 8L);
    }

    public void checkScheduledCommands(Player player) {
        // removeIf walks the whole queue, so every entry for this player runs in queue order and
        // is removed, while entries for other players stay. A key matches the exact,
        // case-sensitive name or the UUID string.
        scheduledCommands.removeIf(entry -> {
            if(entry.getKey().equals(player.getName()) || entry.getKey().equals(player.getUniqueId().toString())){
                // All three placeholders become the player's name. For example, "give {player}
                // diamond" for Steve dispatches "give Steve diamond".
                String command = entry.getValue()
                    .replace("{name}", player.getName())
                    .replace("{target}", player.getName())
                    .replace("{player}", player.getName());
                sendToDiscord("The command `" + command + "` found `"+player.getName()+"` and has been executed");
                // The command is dispatched as the console, so it has console permissions
                // regardless of the player's own.
                Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command);
                return true;
            }
            return false;
        });
    }

    public void closeScheduleManager() {
        // Logs each remaining entry with its queue number, then sends the same entries in the
        // Discord report.
        List<Map.Entry<String, String>> list = getScheduledCommands();
        instance.getLogger().info("The following commands are still waiting for their players:");
        for(int i = 0; i < list.size(); i++) {
            instance.getLogger().info("\n" + i + " " +list.get(i).getKey() + " -> " + list.get(i).getValue());
        }
        instance.getLogger().warning("\nEnd of list\nThe plugin has been disabled. The commands are no longer being executed and have been removed from the queue!");
        sendScheduleManagerCloseMessageToDiscord();
    }

    public void sendScheduleManagerCloseMessageToDiscord() {
        List<Map.Entry<String, String>> list = getScheduledCommands();
        // An empty queue posts nothing to Discord, although the log in closeScheduleManager still
        // prints its header and footer.
        if(list.isEmpty()) return;
        String message = "The following commands are still waiting for their players:";
        for(int i = 0; i < list.size(); i++) {
            // Each entry goes on its own line as number, target and command, matching the
            // numbering of the list subcommand.
            message += "\n-# " +  i + " " + list.get(i).getKey() + " -> " + list.get(i).getValue();
        }
        message += "\nEnd of list\n**The plugin has been disabled**. The commands are no longer being executed and have been removed from the queue!";
        sendToDiscord(message);
    }

    /**
     * Does nothing unless a webhook URL was accepted on enable; a failed request is logged as a
     * warning, so the step it reports still goes on.
     */
    public void sendToDiscord(String content) {
        if(!sendDiscordLogs) return;
        try {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("content", content);

            // The cast requires the configured webhook URL to use https. The request runs on the
            // calling thread.
            HttpsURLConnection connection = (HttpsURLConnection) discordWebHook.openConnection();
            connection.addRequestProperty("Content-Type", "application/json");
            connection.addRequestProperty("User-Agent", "Java-DiscordWebhook");
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");

            OutputStream stream = connection.getOutputStream();
            stream.write(jsonObject.toString().getBytes());
            stream.flush();
            stream.close();

            // Opening the response stream completes the exchange. An error status from the webhook
            // surfaces as an IOException and ends up in the warning below.
            connection.getInputStream().close();
            connection.disconnect();
        } catch (IOException e) {
            instance.getLogger().warning("The Discord webhook request failed: " + e);
        }
    }
}
