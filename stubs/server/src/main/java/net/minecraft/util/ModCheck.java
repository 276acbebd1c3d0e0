// Stand-in for Minecraft 1.18.1-1.20.2 (net.minecraft.util): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.util;

public class ModCheck {
    /** Whether the server counts as modified. */
    public boolean a() {
        return false;
    }
}
