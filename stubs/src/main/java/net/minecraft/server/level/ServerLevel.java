// Stand-in for Minecraft's ServerLevel: placed blocks and block entities, air elsewhere.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class ServerLevel {
    private final BlockState air = new BlockState(BuiltInRegistries.BLOCK.get(ResourceLocation.withDefaultNamespace("air")));
    private final Map<List<Integer>, BlockState> blocks = new HashMap<>();
    private final Map<List<Integer>, BlockEntity> blockEntities = new HashMap<>();
    private final Set<List<Integer>> chunks = new HashSet<>();

    /**
     * Fixed overworld bounds; the real level reads them from its dimension type.
     */
    public int getMinBuildHeight() {
        return -64;
    }

    public int getMaxBuildHeight() {
        return 320;
    }

    /** A chunk is present once a block has been placed in it. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        return chunks.contains(List.of(chunkX, chunkZ));
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(key(pos), air);
    }

    public BlockEntity getBlockEntity(BlockPos pos) {
        return blockEntities.get(key(pos));
    }

    public void setBlock(BlockPos pos, Block block, boolean withBlockEntity) {
        blocks.put(key(pos), new BlockState(block));
        if (withBlockEntity) {
            blockEntities.put(key(pos), new BlockEntity());
        }
        chunks.add(List.of(SectionPos.blockToSectionCoord(pos.getX()), SectionPos.blockToSectionCoord(pos.getZ())));
    }

    private static List<Integer> key(BlockPos pos) {
        return List.of(pos.getX(), pos.getY(), pos.getZ());
    }
}
