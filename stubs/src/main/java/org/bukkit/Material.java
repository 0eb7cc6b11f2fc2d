// Stand-in for Bukkit's Material: the item types the plug-ins use.
package org.bukkit;

public enum Material {
    COOKIE, WOOL, DIRT, STONE, IRON_BLOCK, REDSTONE_BLOCK
}
