package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The seven AE2 mods: five item catalogs, the pattern inventory scan and the quantum block-entity scan. */
class AppliedEnergisticsTest {
    /**
     * Thirteen ae2 items, two othermod items that share names with them, three placed blocks and
     * four inventory slots.
     */
    private static final String WORLD = """
            item ae2:toggle_bus
            item ae2:terminal
            item ae2:storage_bus
            item ae2:security_station
            item ae2:quartz_fiber
            item ae2:pattern_provider
            item ae2:me_p2p_tunnel
            item ae2:inverted_toggle_bus
            item ae2:import_bus
            item ae2:export_bus
            item ae2:crafting_terminal
            item ae2:biometric_card
            item ae2:cable_anchor
            item othermod:p2p_tunnel
            item othermod:terminal
            place 1 64 1 ae2:quantum_ring entity
            place 2 64 1 ae2:quantum_link entity
            place 3 64 1 ae2:quantum_ring
            place 4 64 1 othermod:quantum_ring entity
            slot 0 ae2:blank_pattern 16
            slot 1 ae2:processing_pattern 1
            slot 2 ae2:crafting_pattern 1
            slot 3 ae2:crafting_terminal 1
            """;

    @TempDir
    Path gameDir;

    private List<String> scan(String command) throws Exception {
        return TestServer.run(gameDir, WORLD, command);
    }

    @Test
    void p2pLedgerCatalogsTunnels() throws Exception {
        // Every catalog inspects the same 19 entries, so only the filter differs. The othermod
        // tunnel is left out by namespace.
        assertEquals(List.of("[AE2: P2P Ledger] Registry entries inspected: 19, matched: 1", "• ae2:me_p2p_tunnel: 1"),
                scan("p2pledger scan"));
    }

    @Test
    void portDoctorCatalogsBuses() throws Exception {
        // The toggle buses are not counted here.
        assertEquals(List.of("[AE2: Import Export Doctor] Registry entries inspected: 19, matched: 3",
                "• ae2:export_bus: 1", "• ae2:import_bus: 1", "• ae2:storage_bus: 1"), scan("portdoctor scan"));
    }

    @Test
    void securityAuditCatalogsAccessControl() throws Exception {
        assertEquals(List.of("[AE2: Security Audit] Registry entries inspected: 19, matched: 2",
                "• ae2:biometric_card: 1", "• ae2:security_station: 1"), scan("securityaudit scan"));
    }

    @Test
    void subnetSpotterCatalogsIsolatingParts() throws Exception {
        assertEquals(List.of("[AE2: Subnet Spotter] Registry entries inspected: 19, matched: 3",
                "• ae2:inverted_toggle_bus: 1", "• ae2:quartz_fiber: 1", "• ae2:toggle_bus: 1"), scan("subnetspotter scan"));
    }

    @Test
    void terminalTraceCatalogsTerminals() throws Exception {
        // othermod:terminal is left out.
        assertEquals(List.of("[AE2: Terminal Trace] Registry entries inspected: 19, matched: 2",
                "• ae2:crafting_terminal: 1", "• ae2:terminal: 1"), scan("terminaltrace scan"));
    }

    @Test
    void quantumWatchCountsQuantumEntities() throws Exception {
        // The ring without an entity and the othermod ring are not counted. 225 is 9 layers by 5×5
        // columns.
        assertEquals(List.of("[AE2: Quantum Watch] Blocks inspected: 225, matched: 2",
                "• ae2:quantum_link: 1", "• ae2:quantum_ring: 1"), scan("quantumwatch scan 4"));
    }

    @Test
    void patternPulseCountsThePlayersPatterns() throws Exception {
        // Matched sums the stack sizes, 16+1+1. The crafting terminal in slot 3 is inspected but
        // not matched.
        assertEquals(List.of("[AE2: Pattern Pulse] Stacks inspected: 4, matching items: 18", "• ae2:blank_pattern: 16",
                        "• ae2:crafting_pattern: 1", "• ae2:processing_pattern: 1",
                        "[AE2: Pattern Pulse] This scan reads a player's inventory, so a player must run it."),
                TestServer.run(gameDir, WORLD, "/patternpulse scan", "patternpulse scan"));
    }

    /** Thirteen matches registered in reverse order: the first twelve by name are shown, all are counted. */
    @Test
    void catalogShowsTwelveRowsInAlphabeticalOrder() throws Exception {
        StringBuilder world = new StringBuilder();
        List<String> expected = new ArrayList<>(List.of("[AE2: P2P Ledger] Registry entries inspected: 14, matched: 13"));
        // Letters are registered from m down to a, so the expected order comes from sorting, not
        // from registration.
        for (char letter = 'm'; letter >= 'a'; letter--) {
            world.append("item ae2:p2p_").append(letter).append('\n');
        }
        // Only a to l are expected: m, thirteenth by name, is counted but not shown. The 14
        // inspected entries are one more than the 13 items.
        for (char letter = 'a'; letter <= 'l'; letter++) {
            expected.add("• ae2:p2p_" + letter + ": 1");
        }
        assertEquals(expected, TestServer.run(gameDir, world.toString(), "p2pledger scan"));
    }
}
