// Stand-in for Minecraft's BlockEntity; the probes only ask whether one is there.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
