/*
 * Launches players upward when they step onto a block type configured as a jump trigger in an
 * enabled world. Each move event that crosses into a new block is checked against the
 * ConfigManager lookups, first at the feet and then the block beneath, and a matching trigger
 * replaces the player's vertical velocity. Per-player, per-trigger cooldowns are kept as
 * wall-clock expiry times and dropped when the player leaves the server.
 */
package com.lanrevo.novaJump;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.util.Vector;

public class JumpListener implements Listener {

    private final NovaJump plugin;
    private final ConfigManager configManager;
    
    // Cooldowns store: Player UUID -> (Trigger ID -> Expire timestamp)
    private final Map<UUID, Map<String, Long>> cooldowns = new HashMap<>();

    public JumpListener(NovaJump plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
    }

    @EventHandler
    public void onPlayerMove(PlayerMoveEvent event) {
        // Skip moves that stay within the same block
        Location from = event.getFrom();
        Location to = event.getTo();
        if (to == null) return;
        // Comparing block coordinates rather than exact positions means one check per block
        // entered, so standing on a pad or only turning the head does not boost again.
        if (from.getBlockX() == to.getBlockX() && 
            from.getBlockY() == to.getBlockY() && 
            from.getBlockZ() == to.getBlockZ()) {
            return;
        }

        Player player = event.getPlayer();
        World world = player.getWorld();

        // Check if world is enabled in config
        if (!configManager.isWorldEnabled(world.getName())) {
            return;
        }

        // Check feet block
        Block feetBlock = to.getBlock();
        Material feetType = feetBlock.getType();

        ConfigManager.JumpTrigger trigger = configManager.getTriggerFor(feetType);

        // If not found directly, check block under the feet
        if (trigger == null) {
            // Catches the pad the player stands on, since the feet block is usually the air above
            // it; a match at the feet wins over the block below.
            Material belowType = feetBlock.getRelative(BlockFace.DOWN).getType();
            trigger = configManager.getTriggerFor(belowType);
        }

        if (trigger != null) {
            // Verify Cooldown
            if (trigger.getCooldownTicks() > 0 && isCoolingDown(player, trigger)) {
                return;
            }

            // Apply velocity boost
            applyVelocityBoost(player, trigger);

            // Register cooldown
            if (trigger.getCooldownTicks() > 0) {
                setCooldown(player, trigger);
            }
        }
    }

    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        cooldowns.remove(event.getPlayer().getUniqueId());
    }

    private void applyVelocityBoost(Player player, ConfigManager.JumpTrigger trigger) {
        Vector currentVel = player.getVelocity();
        // Scale the base vertical impulse by the trigger's multiplier
        double yImpulse = 0.8 * trigger.getBoostPower();
        
        // Cap the resulting impulse
        if (yImpulse > ConfigManager.MAX_ALLOWED_VELOCITY) {
            yImpulse = ConfigManager.MAX_ALLOWED_VELOCITY;
        }

        // Keep horizontal velocity, replace the vertical component
        player.setVelocity(new Vector(currentVel.getX(), yImpulse, currentVel.getZ()));
    }

    private boolean isCoolingDown(Player player, ConfigManager.JumpTrigger trigger) {
        UUID uuid = player.getUniqueId();
        if (!cooldowns.containsKey(uuid)) return false;
        
        Map<String, Long> playerCooldowns = cooldowns.get(uuid);
        if (playerCooldowns == null || !playerCooldowns.containsKey(trigger.getId())) return false;

        long expireTime = playerCooldowns.get(trigger.getId());
        return System.currentTimeMillis() < expireTime;
    }

    private void setCooldown(Player player, ConfigManager.JumpTrigger trigger) {
        UUID uuid = player.getUniqueId();
        // Ticks convert at 50 ms each, the 20-per-second server rate, so 40 ticks becomes 2000 ms.
        long durationMillis = trigger.getCooldownTicks() * 50L;
        long expireTime = System.currentTimeMillis() + durationMillis;

        // Creates the player's inner map on first use; a later boost from the same trigger
        // overwrites the old expiry.
        cooldowns.computeIfAbsent(uuid, k -> new HashMap<>()).put(trigger.getId(), expireTime);
    }
}
