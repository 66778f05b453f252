package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The three Mekanism mods: two nearby-block scans and the inventory scan. */
class MekanismTest {
    /**
     * Slot lines give the slot, the item and the stack size. The othermod tube and upgrade check
     * that only the mekanism namespace counts.
     */
    private static final String WORLD = """
            place 1 64 1 mekanism:basic_pressurized_tube
            place 2 64 1 mekanism:elite_pressurized_tube
            place 3 64 1 mekanism:radioactive_waste_barrel
            place 4 64 1 mekanism:basic_universal_cable
            place 5 64 1 othermod:pressurized_tube
            slot 0 mekanism:upgrade_speed 8
            slot 1 mekanism:upgrade_energy 2
            slot 7 mekanism:upgrade_speed 4
            slot 8 mekanism:basic_universal_cable 64
            slot 9 othermod:upgrade_speed 16
            """;

    @TempDir
    Path gameDir;

    @Test
    void tubeCapacityMatchesTubesOfMekanismOnly() throws Exception {
        // The waste barrel, the cable and the othermod tube are left out.
        assertEquals(List.of("[Mekanism: Tube Capacity] Blocks inspected: 729, matched: 2",
                        "• mekanism:basic_pressurized_tube: 1", "• mekanism:elite_pressurized_tube: 1"),
                TestServer.run(gameDir, WORLD, "tubecapacity scan 8"));
    }

    @Test
    void wasteWatchMatchesEitherToken() throws Exception {
        // The tubes and the waste barrel match, and the cable does not. No block here needs an
        // entity.
        assertEquals(List.of("[Mekanism: Waste Watch] Blocks inspected: 729, matched: 3",
                        "• mekanism:basic_pressurized_tube: 1", "• mekanism:elite_pressurized_tube: 1",
                        "• mekanism:radioactive_waste_barrel: 1"),
                TestServer.run(gameDir, WORLD, "wastewatch scan 8"));
    }

    /** Matched sums the stack sizes while inspected counts non-empty slots; the console has no inventory. */
    @Test
    void upgradeAuditSumsThePlayersStacks() throws Exception {
        // The player run sees 5 non-empty slots and sums 8+4 speed and 2 energy. The cable and the
        // othermod stack are inspected but not matched. The console run only gets the refusal.
        assertEquals(List.of("[Mekanism: Upgrade Audit] Stacks inspected: 5, matching items: 14",
                        "• mekanism:upgrade_speed: 12", "• mekanism:upgrade_energy: 2",
                        "[Mekanism: Upgrade Audit] This scan reads a player's inventory, so a player must run it."),
                TestServer.run(gameDir, WORLD, "/upgradeaudit scan", "upgradeaudit scan"));
    }
}
