package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The five Lootr mods' scans, and the radius and reach of the nearby scans. */
class LootrTest {
    /**
     * A trailing "entity" gives the placed block a block entity. The chest at x 3 has none, and
     * minecraft:chest is outside Lootr.
     */
    private static final String WORLD = """
            place 2 64 0 lootr:lootr_chest entity
            place 3 64 0 lootr:lootr_chest
            place 4 64 0 lootr:lootr_barrel entity
            place 5 64 0 minecraft:chest entity
            place 6 64 0 lootr:lootr_inventory entity
            loot_table lootr:chests/dungeon
            loot_table minecraft:chests/dungeon
            """;

    @TempDir
    Path gameDir;

    @Test
    void chestCensusCountsLootrBlockEntitiesOnly() throws Exception {
        // 729 is 9 layers by the 9×9 columns of x and z 0 to 8. The chest without an entity is not
        // counted.
        assertEquals(List.of("[Lootr: Chest Census] Blocks inspected: 729, matched: 3",
                        "• lootr:lootr_barrel: 1", "• lootr:lootr_chest: 1", "• lootr:lootr_inventory: 1"),
                TestServer.run(gameDir, WORLD, "chestcensus scan 8"));
    }

    @Test
    void cleanupAdvisorKeepsContainerTokens() throws Exception {
        // These are the census's matches without lootr_inventory.
        assertEquals(List.of("[Lootr: Cleanup Advisor] Blocks inspected: 729, matched: 2",
                        "• lootr:lootr_barrel: 1", "• lootr:lootr_chest: 1"),
                TestServer.run(gameDir, WORLD, "cleanupadvisor scan 8"));
    }

    @Test
    void lootDensityCountsBlocksWithOrWithoutEntity() throws Exception {
        // Rows run by count, highest first, then by name.
        assertEquals(List.of("[Lootr: Loot Density] Blocks inspected: 729, matched: 4",
                        "• lootr:lootr_chest: 2", "• lootr:lootr_barrel: 1", "• lootr:lootr_inventory: 1"),
                TestServer.run(gameDir, WORLD, "lootdensity scan 8"));
    }

    @Test
    void discoveryTrackerCatalogsLootrContainerBlocks() throws Exception {
        // Only the chest and the barrel match. Neither lootr_inventory nor minecraft:chest does.
        assertEquals(List.of("[Lootr: Discovery Tracker] Registry entries inspected: 5, matched: 2",
                        "• lootr:lootr_barrel: 1", "• lootr:lootr_chest: 1"),
                TestServer.run(gameDir, WORLD, "discoverytracker scan"));
    }

    @Test
    void tableCoverageIndexesLootrLootTables() throws Exception {
        // minecraft:chests/dungeon is inspected but not matched.
        assertEquals(List.of("[Lootr: Table Coverage] Loot tables inspected: 2, matched: 1", "• lootr:chests/dungeon: 1"),
                TestServer.run(gameDir, WORLD, "tablecoverage scan"));
    }

    @Test
    void radiusOutsideFourToThirtyTwoIsRefused() throws Exception {
        // Both bounds are inclusive, and scan and export check them alike. Each refusal is one
        // output line.
        assertEquals(List.of("Integer must be from 4 to 32, found 3", "Integer must be from 4 to 32, found 33"),
                TestServer.run(gameDir, WORLD, "lootdensity scan 3", "lootdensity export 33"));
    }

    /** Half the radius up and down, kept within 4 to 8, and only the columns of chunks that hold a block. */
    @Test
    void nearbyScanReachAndChunks() throws Exception {
        String world = """
                place 0 68 0 lootr:lootr_chest
                place 0 69 0 lootr:lootr_chest
                place 0 72 0 lootr:lootr_chest
                place 0 73 0 lootr:lootr_chest
                place -20 64 0 minecraft:stone
                """;
        // The counts fit a centre of 0 64 0. Radius 4 gives a reach of 4: 5×5 columns by 9 layers,
        // so only y 68. Radius 10 gives a reach of 5: 11×11×11, so y 68 and 69. Radius 32 gives a
        // reach of 8: two 16×16 chunks by 17 layers, so up to y 72. The stone only adds its chunk.
        assertEquals(List.of("[Lootr: Loot Density] Blocks inspected: 225, matched: 1", "• lootr:lootr_chest: 1",
                        "[Lootr: Loot Density] Blocks inspected: 1331, matched: 2", "• lootr:lootr_chest: 2",
                        "[Lootr: Loot Density] Blocks inspected: 8704, matched: 3", "• lootr:lootr_chest: 3"),
                TestServer.run(gameDir, world, "lootdensity scan 4", "lootdensity scan 10", "lootdensity scan 32"));
    }
}
