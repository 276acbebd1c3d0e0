// Stand-in for Minecraft 1.14.4-1.15.2 (com.destroystokyo.paper): compile-only, not reached on the 1.12.2 stand-in.
package com.destroystokyo.paper;

import java.util.HashMap;
import java.util.Map;

public class PaperConfig {
    /** Seeds by world name. */
    public static Map<String, Long> seedOverride = new HashMap<>();
}
