// Stand-in for the Bukkit server API: the block materials that NovaJump's config.yml and tests name.
package org.bukkit;

public enum Material {
    AIR, STONE, SLIME_BLOCK, STONE_PRESSURE_PLATE
}
