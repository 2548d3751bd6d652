// Stand-in for the Bukkit API (not shipped).
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    String getName();
}
