// Stand-in for the Bukkit API (not shipped).
package org.bukkit.scheduler;

public interface BukkitTask {
}
