package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The subcommands that every mod shares: help, about and export. */
class CommandTest {
    @TempDir
    Path gameDir;

    /**
     * Reports land under config/telemetry-nexus/reports in the game dir, in one file named after
     * the mod id.
     */
    private Path report(String modId) {
        return gameDir.resolve("config/telemetry-nexus/reports/" + modId + ".json");
    }

    @Test
    void helpNamesTheSubcommandsAndRadius() throws Exception {
        // A leading slash runs the line as the player. The bare mod name prints the usage line.
        assertEquals(List.of("[Lootr: Chest Census] Usage: /chestcensus about | scan [radius] | export [radius],"
                + " with a radius from 4 to 32"), TestServer.run(gameDir, "", "/chestcensus"));
    }

    @Test
    void aboutGivesPitchAndTarget() throws Exception {
        assertEquals(List.of("[Lootr: Table Coverage] Index Lootr-owned loot tables loaded by the server."
                + " Reads content from Lootr."), TestServer.run(gameDir, "", "tablecoverage about"));
    }

    @Test
    void exportWritesTheScanAsJson() throws Exception {
        // Only the console may export, so this line has no slash. The 225 inspected blocks are 9
        // layers by the 5×5 columns of x and z 0 to 4 in the one chunk that holds blocks.
        List<String> output = TestServer.run(gameDir, "place 1 64 1 lootr:lootr_chest entity\nplace 2 64 1 lootr:lootr_chest entity",
                "chestcensus export 4");
        assertEquals(List.of("[Lootr: Chest Census] Report written to " + report("chestcensus")), output);
        JsonObject json = JsonParser.parseString(Files.readString(report("chestcensus"))).getAsJsonObject();
        assertEquals(JsonParser.parseString("""
                {"schema": 1, "module": "chestcensus", "displayName": "Lootr: Chest Census", "target": "Lootr",
                 "probe": "NEARBY_BLOCK_ENTITIES", "radius": 4, "inspected": 225, "matched": 2,
                 "rows": [{"label": "lootr:lootr_chest", "count": 2}]}"""), json);
    }

    @Test
    void exportIsRefusedToThePlayer() throws Exception {
        // The player is refused as if export did not exist, and no report is written.
        assertEquals(List.of("Unknown or incomplete command, at: export"),
                TestServer.run(gameDir, "place 1 64 1 lootr:lootr_chest entity", "/chestcensus export"));
        assertFalse(Files.exists(report("chestcensus")));
    }

    @Test
    void exportEscapesQuotesAndBackslashesInLabels() throws Exception {
        // The label holds a quote and a backslash. Reading it back through Gson shows that both
        // were escaped.
        TestServer.run(gameDir, "loot_table lootr:chests/\"odd\"\\table", "tablecoverage export");
        JsonObject json = JsonParser.parseString(Files.readString(report("tablecoverage"))).getAsJsonObject();
        assertEquals("lootr:chests/\"odd\"\\table",
                json.getAsJsonArray("rows").get(0).getAsJsonObject().get("label").getAsString());
    }
}
