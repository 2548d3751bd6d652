// Stand-in for the Bukkit API (not shipped).
package org.bukkit.command;

public interface ConsoleCommandSender extends CommandSender {
}
