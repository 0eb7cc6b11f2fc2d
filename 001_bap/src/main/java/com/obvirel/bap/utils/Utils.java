/*
 * Keeps the UUID strings of players who are expected to type a new prefix in chat, and checks text
 * against word lists in the plug-in's config. prefixFactory adds a player to that set and prompts
 * them; isProfane and isBlacklisted both use containsAny, on the censored-words and blacklist
 * lists.
 */
package com.obvirel.bap.utils;

import com.obvirel.bap.BuildAPrefix;

import java.util.HashSet;
import java.util.Set;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;

public class Utils {
    public static Set<String> inFac = new HashSet<>();

    public static void prefixFactory(Player p) {
        inFac.add(p.getUniqueId().toString());
        p.sendMessage(ChatColor.GREEN + "'Aight, pardner, type yer new prefix in chat. Type 'cancel' if ya done changed yer mind.");
    }

    public static boolean isProfane(String s) {
        return containsAny(s, "censored-words");
    }

    public static boolean isBlacklisted(String s) {
        return containsAny(s, "blacklist");
    }

    private static boolean containsAny(String s, String list) {
        for (String word : BuildAPrefix.bap.getConfig().getStringList(list)) {
            // Matching is a case-insensitive substring test, so a listed word inside a longer word
            // also counts; a missing or empty list gives false.
            if (s.toLowerCase().contains(word.toLowerCase())) {
                return true;
            }
        }
        return false;
    }
}
