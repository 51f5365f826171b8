/*
 * Reads the plugin's config file into in-memory lookups: the world names where boosts apply, the
 * message strings for one locale, and a list of jump triggers with a material-to-trigger map.
 * loadConfig clears and refills all of these each time it runs, so it must run before any getter
 * returns useful data, and it can run again to apply edits. Messages are loaded before triggers so
 * that warnings raised while parsing triggers can already use localized text from
 * getConsoleMessage. getColoredMessage adds the prefix and turns ampersand color codes into
 * section-sign codes for chat.
 */
package com.lanrevo.novaJump;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;

public class ConfigManager {
    /**
     * Upper bound for boost_power; larger configured values are lowered to this when triggers
     * load.
     */
    public static final double MAX_ALLOWED_VELOCITY = 5.0;
    
    private final NovaJump plugin;
    private final Set<String> enabledWorlds = new HashSet<>();
    private final List<JumpTrigger> triggers = new ArrayList<>();
    /**
     * Each material maps to at most one trigger; when several triggers list the same material, the
     * one read first keeps it because of putIfAbsent below.
     */
    private final Map<Material, JumpTrigger> triggerMap = new EnumMap<>(Material.class);
    
    private String locale = "ru";
    private final Map<String, String> messages = new HashMap<>();

    public ConfigManager(NovaJump plugin) {
        this.plugin = plugin;
    }

    public void loadConfig() {
        // Writes the bundled default file only if none exists, then rereads from disk so manual
        // edits are picked up on reload.
        plugin.saveDefaultConfig();
        plugin.reloadConfig();
        FileConfiguration config = plugin.getConfig();

        // Load Locale
        locale = config.getString("locale", "ru").toLowerCase();

        // Load Enabled Worlds
        enabledWorlds.clear();
        List<String> worldsList = config.getStringList("enabled_worlds");
        // A missing or empty enabled_worlds list falls back to the three standard world names
        // instead of disabling every world.
        if (worldsList.isEmpty()) {
            enabledWorlds.addAll(Arrays.asList("world", "world_nether", "world_the_end"));
        } else {
            enabledWorlds.addAll(worldsList);
        }

        // Load Messages for Current Locale
        messages.clear();
        ConfigurationSection messagesSection = config.getConfigurationSection("messages." + locale);
        if (messagesSection == null) {
            // If the chosen locale has no section, the ru section is used; if that is absent too,
            // messages stays empty and callers fall back to their built-in English text.
            messagesSection = config.getConfigurationSection("messages.ru"); // Fallback to default
        }
        
        if (messagesSection != null) {
            for (String key : messagesSection.getKeys(false)) {
                messages.put(key, messagesSection.getString(key));
            }
        }

        // Load Triggers
        triggers.clear();
        triggerMap.clear();
        ConfigurationSection triggersSection = config.getConfigurationSection("triggers");
        if (triggersSection != null) {
            for (String key : triggersSection.getKeys(false)) {
                ConfigurationSection triggerSec = triggersSection.getConfigurationSection(key);
                if (triggerSec == null) continue;

                List<String> materialNames = triggerSec.getStringList("trigger_types");
                // Defaults are a boost of 1.0 and a cooldown of 0, which the listener treats as no
                // cooldown at all.
                double boostPower = triggerSec.getDouble("boost_power", 1.0);
                int cooldown = triggerSec.getInt("cooldown_ticks", 0);

                // Velocity limit check
                if (boostPower > MAX_ALLOWED_VELOCITY) {
                    String warning = getConsoleMessage("console_capped_velocity");
                    if (warning != null && !warning.isEmpty()) {
                        warning = warning.replace("{trigger}", key)
                                         .replace("{power}", String.valueOf(boostPower))
                                         .replace("{max}", String.valueOf(MAX_ALLOWED_VELOCITY));
                        plugin.getLogger().warning(warning);
                    } else {
                        plugin.getLogger().warning("Warning: Trigger '" + key + "' boost_power " + boostPower + " exceeds limit " + MAX_ALLOWED_VELOCITY + "! Capping to safe threshold.");
                    }
                    // Example: boost_power 8.0 logs one warning and is stored as 5.0.
                    boostPower = MAX_ALLOWED_VELOCITY;
                }

                Set<Material> materials = new HashSet<>();
                for (String matName : materialNames) {
                    try {
                        // Names are upper-cased first, so "slime_block" matches SLIME_BLOCK; a
                        // name that matches no constant is logged and skipped, and the trigger's
                        // other names still count.
                        Material mat = Material.valueOf(matName.toUpperCase());
                        materials.add(mat);
                    } catch (IllegalArgumentException e) {
                        String err = getConsoleMessage("console_unsupported_material");
                        if (err != null && !err.isEmpty()) {
                            err = err.replace("{material}", matName).replace("{trigger}", key);
                            plugin.getLogger().severe(err);
                        } else {
                            plugin.getLogger().severe("Unsupported Minecraft Material '" + matName + "' inside trigger '" + key + "'!");
                        }
                    }
                }

                // A trigger whose material names all failed is dropped and appears in neither the
                // list nor the map.
                if (!materials.isEmpty()) {
                    JumpTrigger trigger = new JumpTrigger(key, materials, boostPower, cooldown);
                    triggers.add(trigger);
                    for (Material mat : materials) {
                        triggerMap.putIfAbsent(mat, trigger);
                    }
                }
            }
        }
    }

    public boolean isWorldEnabled(String worldName) {
        return enabledWorlds.contains(worldName);
    }

    public List<JumpTrigger> getTriggers() {
        return triggers;
    }

    public JumpTrigger getTriggerFor(Material material) {
        return triggerMap.get(material);
    }

    public String getLocale() {
        return locale;
    }

    public String getColoredMessage(String key) {
        // The prefix goes before every message; when the config defines none, a built-in
        // ampersand-coded prefix is used.
        String prefix = messages.getOrDefault("prefix", "&6[NovaJump] &r");
        String message = messages.get(key);
        // An unknown key yields an empty string rather than the prefix alone, so callers always
        // get a non-null value.
        if (message == null) return "";
        return translateColorCodes(prefix + message);
    }

    public String getConsoleMessage(String key) {
        return messages.get(key);
    }

    private String translateColorCodes(String text) {
        if (text == null) return null;
        char[] chars = text.toCharArray();
        // Stops one short of the end because each match also rewrites the next character, so a
        // trailing ampersand stays as it is. Example: "&6Hi &Zx" becomes "§6Hi &Zx", since Z is
        // not a code letter.
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == '&' && "0123456789abcdefklmnorABCDEFKLMNOR".indexOf(chars[i + 1]) > -1) {
                chars[i] = '§';
                // Lowercased so that "&A" and "&a" produce the same code.
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    public static class JumpTrigger {
        private final String id;
        private final Set<Material> materials;
        private final double boostPower;
        private final int cooldownTicks;

        public JumpTrigger(String id, Set<Material> materials, double boostPower, int cooldownTicks) {
            this.id = id;
            this.materials = materials;
            this.boostPower = boostPower;
            this.cooldownTicks = cooldownTicks;
        }

        public String getId() { return id; }
        public Set<Material> getMaterials() { return materials; }
        public double getBoostPower() { return boostPower; }
        public int getCooldownTicks() { return cooldownTicks; }
    }
}
