// Stand-in for the Bukkit API (not shipped): the plug-in's side of the stand-in server.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;

public abstract class JavaPlugin implements Plugin {

    // Set by the stand-in server as it loads the plug-in.
    public String name;
    public File dataFolder;
    public final Map<String, PluginCommand> commands = new HashMap<>();
    private FileConfiguration config;

    public void onEnable() {
    }

    public void onDisable() {
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public void saveDefaultConfig() {
        File file = new File(dataFolder, "config.yml");
        if(file.exists()) return;
        try(InputStream in = getClass().getResourceAsStream("/config.yml")) {
            dataFolder.mkdirs();
            Files.copy(in, file.toPath());
        } catch(IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads only the file, with no defaults from the bundled config.yml, and throws when it is
     * missing, where Bukkit gives an empty configuration.
     */
    public FileConfiguration getConfig() {
        if(config == null) {
            try(Reader reader = new FileReader(new File(dataFolder, "config.yml"))) {
                config = new FileConfiguration(new Yaml().load(reader));
            } catch(IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return config;
    }

    public Logger getLogger() {
        return new Logger(name, null) {
            @Override
            public void log(LogRecord record) {
                System.out.println("[" + getName() + "] " + record.getMessage());
            }
        };
    }
}
