/*
 * Handles the console-only schedule command, whose first argument picks list, remove or add. Each
 * branch reads or changes the queue held by the plugin instance from
 * ScheduleCommands.getInstance(), and any other input gets the usage message. Every path returns
 * true, so Bukkit never falls back to the command's registered usage text.
 */
package msi.schneeeule.scheduleCommands.Commands;

import java.util.List;
import java.util.Map;

import msi.schneeeule.scheduleCommands.ScheduleCommands;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.jetbrains.annotations.NotNull;

public class ScheduleCommand  implements CommandExecutor {

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String @NotNull [] args) {

        // Players and command blocks are turned away, since only the server console is a
        // ConsoleCommandSender.
        if(!(sender instanceof ConsoleCommandSender)) {
            sender.sendMessage("[ScheduleCommands] §cThis command can only be executed from the console!");
            return true;
        }

        if(args.length < 1) {
            sender.sendMessage("[ScheduleCommands] §cInvalid input. Arguments are §fadd §7| §fremove §7| §flist");
            return true;
        }

        if(args[0].equals("list")) {
            List<Map.Entry<String, String>> list = ScheduleCommands.getInstance().getScheduledCommands();
            sender.sendMessage("[ScheduleCommands] §fThe following commands are still waiting for their players:");
            // The printed number is the entry's list position, which is what remove expects. It
            // shifts down whenever an earlier entry leaves the queue, so a number can point at a
            // different entry after a removal or a dispatch.
            for(int i = 0; i < list.size(); i++) {
                sender.sendMessage("§e" + i + "§7 " + list.get(i).getKey() + "§f -> " + list.get(i).getValue());
            }
            sender.sendMessage("§7End of list");
            return true;
        }


        if(args[0].equals("remove")) {
            if(args.length < 2) {
                sender.sendMessage("[ScheduleCommands] §cInvalid input. Use §fschedule remove <number>");
                return true;
            }
            // Any integer passes here. The range is checked by removeScheduledCommand, which
            // returns false for negative numbers or numbers past the end, such as 5 in a queue of
            // 3.
            int number = 0;
            try {
                number = Integer.parseInt(args[1]);
            } catch (NumberFormatException e) {
                sender.sendMessage("[ScheduleCommands] §cInvalid input. Use §fschedule remove <number>");
                return true;
            }

            if(ScheduleCommands.getInstance().removeScheduledCommand(number)) {
                sender.sendMessage("[ScheduleCommands] §fThe command with the queue number " + number + " has been removed from the queue");
            } else {
                sender.sendMessage("[ScheduleCommands] §cNo command was found under queue number " + number);
            }
            return true;
        }


        if(args[0].equals("add")) {
            if(args.length < 3) {
                sender.sendMessage("[ScheduleCommands] §cInvalid input. Use §fschedule add <player> <command..>");
                return true;
            }
            // Joins every token after the target with single spaces, so "add Steve say hi
            // {player}" queues "say hi {player}" for Steve. The trim drops the space the loop
            // leaves at the end. The target in args[1] is stored exactly as typed, either a name
            // or a UUID string.
            StringBuilder builder = new StringBuilder();
            for(int i = 2; i < args.length; i++) {
                builder.append(args[i] + " ");
            }
            ScheduleCommands.getInstance().scheduleNewCommand(args[1], builder.toString().trim());
            sender.sendMessage("[ScheduleCommands] §7The command §f'" + builder.toString().trim() + "' §7has been requested and is now waiting for §f" +args[1]);
            return true;
        }

        sender.sendMessage("[ScheduleCommands] §cInvalid input. Arguments are §fadd §7| §fremove §7| §flist");
        return true;
    }
}
