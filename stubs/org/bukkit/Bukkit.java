// Stand-in for the Bukkit API (not shipped): the static entry points, answered by the stand-in server.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;
import standin.Server;

public final class Bukkit {

    public static Server server;

    public static PluginManager getPluginManager() {
        return server;
    }

    public static BukkitScheduler getScheduler() {
        return server;
    }

    public static ConsoleCommandSender getConsoleSender() {
        return server;
    }

    /**
     * Exact, case-sensitive map lookup here, while Bukkit also matches a name prefix ignoring
     * case.
     */
    public static Player getPlayer(String name) {
        return server.players.get(name);
    }

    public static Collection<? extends Player> getOnlinePlayers() {
        return server.players.values();
    }

    public static boolean dispatchCommand(CommandSender sender, String commandLine) {
        return server.dispatch(sender, commandLine);
    }
}
