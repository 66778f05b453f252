// Stand-in for Minecraft's ChatFormatting; the stand-in server prints plain text, so styles are not shown.
package net.minecraft;

/**
 * Minecraft has every colour and style.
 */
public enum ChatFormatting {
    AQUA,
    WHITE,
    GRAY
}
