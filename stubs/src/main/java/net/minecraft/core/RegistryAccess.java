// Stand-in for Minecraft's RegistryAccess; the stand-in recipes need nothing from it.
package net.minecraft.core;

public class RegistryAccess {
}
