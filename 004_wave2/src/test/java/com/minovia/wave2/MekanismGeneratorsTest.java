package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The four Mekanism Generators mods' scans of nearby blocks and block entities. */
class MekanismGeneratorsTest {
    /**
     * Only lines ending in "entity" carry a block entity. mekanism:fission_reactor_casing checks
     * the namespace.
     */
    private static final String WORLD = """
            place 1 64 1 mekanismgenerators:fission_reactor_casing entity
            place 2 64 1 mekanismgenerators:fission_reactor_port entity
            place 3 64 1 mekanismgenerators:fusion_reactor_controller entity
            place 4 64 1 mekanismgenerators:reactor_glass
            place 5 64 1 mekanismgenerators:turbine_casing entity
            place 6 64 1 mekanismgenerators:turbine_rotor
            place 7 64 1 mekanism:fission_reactor_casing entity
            """;

    @TempDir
    Path gameDir;

    @Test
    void fissionCheckCountsFissionReactorEntities() throws Exception {
        // The mekanism casing is left out despite its entity.
        assertEquals(List.of("[Mekanism: Fission Check] Blocks inspected: 729, matched: 2",
                        "• mekanismgenerators:fission_reactor_casing: 1", "• mekanismgenerators:fission_reactor_port: 1"),
                TestServer.run(gameDir, WORLD, "fissioncheck scan 8"));
    }

    @Test
    void fusionCheckCountsFusionReactorEntities() throws Exception {
        assertEquals(List.of("[Mekanism: Fusion Check] Blocks inspected: 729, matched: 1",
                        "• mekanismgenerators:fusion_reactor_controller: 1"),
                TestServer.run(gameDir, WORLD, "fusioncheck scan 8"));
    }

    @Test
    void reactorRedlineMatchesShellTokensAsSubstrings() throws Exception {
        // The port and the glass match, and the glass needs no entity. The casings and the
        // controller do not match.
        assertEquals(List.of("[Mekanism: Reactor Redline] Blocks inspected: 729, matched: 2",
                        "• mekanismgenerators:fission_reactor_port: 1", "• mekanismgenerators:reactor_glass: 1"),
                TestServer.run(gameDir, WORLD, "reactorredline scan 8"));
    }

    @Test
    void turbineBalanceSkipsTurbineBlocksWithoutEntity() throws Exception {
        // The rotor has no block entity, so only the casing counts.
        assertEquals(List.of("[Mekanism: Turbine Balance] Blocks inspected: 729, matched: 1",
                        "• mekanismgenerators:turbine_casing: 1"),
                TestServer.run(gameDir, WORLD, "turbinebalance scan 8"));
    }
}
