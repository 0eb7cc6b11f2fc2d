// Stand-in for Bukkit's Sign: the four lines of a written sign.
package org.bukkit.block;

public class Sign implements BlockState {
    private final String[] lines;

    public Sign(String[] lines) {
        this.lines = lines;
    }

    public String getLine(int index) {
        return lines[index];
    }
}
