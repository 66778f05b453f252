// Stand-in for Minecraft's SectionPos: a chunk is 16 blocks wide.
package net.minecraft.core;

public class SectionPos {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
