// Stand-in for Bukkit's DyeColor: the dye colours the plug-ins use, with their wool data values.
package org.bukkit;

public enum DyeColor {
    GREEN(13), RED(14);

    private final byte data;

    DyeColor(int data) {
        this.data = (byte) data;
    }

    public byte getData() {
        return data;
    }
}
