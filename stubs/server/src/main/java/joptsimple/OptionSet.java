// Stand-in for Minecraft 1.16.5-1.20.2 (joptsimple, the server's launch options): compile-only, not reached on the 1.12.2 stand-in.
package joptsimple;

public class OptionSet {
    public boolean has(String option) {
        return false;
    }
}
