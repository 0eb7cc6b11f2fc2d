// Stand-in for Vault's Economy: the stand-in server registers one, and prints each deposit.
package net.milkbowl.vault.economy;

import org.bukkit.Bukkit;
import org.bukkit.OfflinePlayer;

public class Economy {
    public void depositPlayer(OfflinePlayer player, double amount) {
        Bukkit.getServer().print("[Vault] deposited $" + amount + " to " + player.getName());
    }
}
