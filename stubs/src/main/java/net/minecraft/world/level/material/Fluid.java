// Stand-in for Minecraft's Fluid; a fluid is known by its registry id.
package net.minecraft.world.level.material;

public class Fluid {
}
