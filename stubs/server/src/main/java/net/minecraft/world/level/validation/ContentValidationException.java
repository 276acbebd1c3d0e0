// Stand-in for Minecraft 1.20.2 (net.minecraft.world.level.validation): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.world.level.validation;

public class ContentValidationException extends Exception {
}
