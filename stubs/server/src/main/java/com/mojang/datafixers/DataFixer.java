// Stand-in for Minecraft 1.13.2-1.20.2 (com.mojang.datafixers): compile-only, not reached on the 1.12.2 stand-in.
package com.mojang.datafixers;

public interface DataFixer {
}
