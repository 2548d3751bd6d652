// Stand-in for the Bukkit API (not shipped).
package org.bukkit.scheduler;

import java.util.function.Consumer;

import org.bukkit.plugin.Plugin;

public interface BukkitScheduler {

    void runTaskLater(Plugin plugin, Consumer<? super BukkitTask> task, long delay);
}
