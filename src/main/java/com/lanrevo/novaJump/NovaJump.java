/*
 * Plugin entry point that creates one ConfigManager, loads it, and registers a JumpListener that
 * shares the same instance. The jumpreload command calls loadConfig on that instance in place, so
 * the listener sees new worlds, triggers and messages without being registered again. Console and
 * chat text comes from the loaded messages, with hard-coded fallbacks.
 */
package com.lanrevo.novaJump;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.plugin.java.JavaPlugin;
import org.jetbrains.annotations.NotNull;

public final class NovaJump extends JavaPlugin implements CommandExecutor {

    private ConfigManager configManager;
    private JumpListener jumpListener;

    @Override
    public void onEnable() {
        // Print banner on startup
        printDeveloperBanner();

        // Initialize ConfigManager
        configManager = new ConfigManager(this);
        // Must run before the listener is built and before console_loaded is read, since both rely
        // on the loaded data.
        configManager.loadConfig();

        // Register events
        jumpListener = new JumpListener(this, configManager);
        getServer().getPluginManager().registerEvents(jumpListener, this);

        // Register commands
        if (getCommand("jumpreload") != null) {
            getCommand("jumpreload").setExecutor(this);
        }

        // Print enabled confirmations
        String msg = configManager.getConsoleMessage("console_loaded");
        getLogger().info(msg != null ? msg : "Plugin successfully loaded! Developed by ExampleDev.");
    }

    @Override
    public void onDisable() {
        getLogger().info("NovaJump disabled. Created by ExampleDev.");
    }

    private void printDeveloperBanner() {
        getLogger().info("==============================================");
        getLogger().info("    _   __                 __                 ");
        getLogger().info("   / | / /___ _   ______ _/ /_  ______ ___  __");
        getLogger().info("  /  |/ / __ \\ | / / __ `/ / / / / __ `__ \\/ /");
        getLogger().info(" / /|  / /_/ / |/ / /_/ / / /_/ / / / / / /_/ ");
        getLogger().info("/_/ |_/\\____/|___/\\__,_/_/\\__,_/_/ /_/ /_/\\__, /");
        getLogger().info("                                         /____/ ");
        getLogger().info("       NovaJump Plugin | Version 1.0.0         ");
        getLogger().info("         Created with love by ExampleDev         ");
        getLogger().info("==============================================");
    }

    @Override
    public boolean onCommand(@NotNull CommandSender sender, @NotNull Command command, @NotNull String label, @NotNull String[] args) {
        if (command.getName().equalsIgnoreCase("jumpreload")) {
            if (!sender.hasPermission("novajump.reload")) {
                // A missing message key sends an empty string, because getColoredMessage returns
                // "" for unknown keys.
                sender.sendMessage(configManager.getColoredMessage("no_permission"));
                return true;
            }
            
            // Reload configuration
            configManager.loadConfig();
            sender.sendMessage(configManager.getColoredMessage("reload_success"));
            return true;
        }
        // Returning false for any other command lets the server show its usage text.
        return false;
    }

    public ConfigManager getConfigManager() {
        return configManager;
    }
}
