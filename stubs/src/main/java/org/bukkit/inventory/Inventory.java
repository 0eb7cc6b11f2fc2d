// Stand-in for Bukkit's Inventory: a titled row of slots.
package org.bukkit.inventory;

public class Inventory {
    private final String title;
    private final ItemStack[] items;

    public Inventory(String title, int size) {
        this.title = title;
        this.items = new ItemStack[size];
    }

    public int getSize() {
        return items.length;
    }

    public ItemStack getItem(int slot) {
        return items[slot];
    }

    public void setItem(int slot, ItemStack item) {
        items[slot] = item;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder("'" + title + "'");
        for (int i = 0; i < items.length; i++) {
            if (items[i] != null) {
                s.append("\n  slot ").append(i).append(": ").append(items[i]);
            }
        }
        return s.toString();
    }
}
