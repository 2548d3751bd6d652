// Stand-in for the Bukkit API (not shipped).
package org.bukkit.event;

public interface Listener {
}
