// Stand-in for Minecraft's Block; a block is known by its registry id.
package net.minecraft.world.level.block;

public class Block {
}
