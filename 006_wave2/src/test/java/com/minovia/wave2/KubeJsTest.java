package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The five KubeJS mods' scans of the game dir's kubejs folder, and which files they read. */
class KubeJsTest {
    @TempDir
    Path gameDir;

    /**
     * Paths are relative to the kubejs folder, and parent folders are made as needed.
     */
    private void write(String relative, String content) throws Exception {
        Path file = gameDir.resolve("kubejs").resolve(relative);
        Files.createDirectories(file.getParent());
        Files.writeString(file, content);
    }

    private List<String> scan(String modId) throws Exception {
        write("server_scripts/recipes.js", """
                ServerEvents.recipes(event => {
                  event.shaped('create:brass_tunnel', ['A'], { A: 'minecraft:stick' })
                  event.remove({ output: 'minecraft:stick' })
                })
                ServerEvents.tags('item', event => {})
                """);
        write("startup_scripts/Items.js", """
                StartupEvents.registry('item', event => {
                  event.create('kubejs:thing')
                })
                """);
        write("client_scripts/my tips.js", """
                ItemEvents.tooltip(event => { event.add('minecraft:stick', 'A stick') })
                const api_key = "sk-live-123"
                """);
        // The JSON file has no event but still counts for namespaces and lines.
        write("config/settings.json", "{ \"mod\": \"create:cogwheel\" }\n");
        return TestServer.run(gameDir, "", modId + " scan");
    }

    @Test
    void eventCensusCountsEventRegistrations() throws Exception {
        // recipes.js registers both recipes and tags, so it counts 2. settings.json has no events
        // and gets no row.
        assertEquals(List.of("[KubeJS: Event Census] Script files inspected: 4, event registrations: 4",
                "• server_scripts/recipes.js: 2", "• client_scripts/my tips.js: 1", "• startup_scripts/Items.js: 1"),
                scan("eventcensus"));
    }

    @Test
    void namespaceLintCountsFilesPerNamespace() throws Exception {
        // A namespace counts once per file. create comes from recipes.js and settings.json, and
        // minecraft from recipes.js and my tips.js.
        assertEquals(List.of("[KubeJS: Namespace Lint] Script files inspected: 4, namespace uses: 5",
                "• create: 2", "• minecraft: 2", "• kubejs: 1"), scan("namespacelint"));
    }

    @Test
    void pathCaseCheckFlagsUpperCaseAndSpaces() throws Exception {
        // Items.js has an upper-case letter and "my tips.js" has a space.
        assertEquals(List.of("[KubeJS: Path Case Check] Script files inspected: 4, paths flagged: 2",
                "• client_scripts/my tips.js: 1", "• startup_scripts/Items.js: 1"), scan("pathcasecheck"));
    }

    @Test
    void scriptTimelineSumsFilesAndLinesByScope() throws Exception {
        // Rows are keyed by the first folder. The files have 5, 3, 2 and 1 lines, and rows run by
        // count, then by name.
        assertEquals(List.of("[KubeJS: Script Timeline] Script files inspected: 4, read: 4",
                "• server_scripts lines: 5", "• startup_scripts lines: 3", "• client_scripts lines: 2",
                "• client_scripts files: 1", "• config files: 1", "• config lines: 1", "• server_scripts files: 1",
                "• startup_scripts files: 1"), scan("scripttimeline"));
    }

    @Test
    void secretSentryNamesTheFileButNeverTheSecret() throws Exception {
        List<String> output = scan("secretpatternsentry");
        assertEquals(List.of("[KubeJS: Secret Pattern Sentry] Script files inspected: 4, likely secrets: 1",
                "• client_scripts/my tips.js: 1"), output);
        // The key's value must appear nowhere in the output.
        assertFalse(String.join("\n", output).contains("sk-live-123"));
    }

    /** Only .js, .ts and .json files, four levels deep at most; an oversized file is counted but not read. */
    @Test
    void scriptFilesAreSelectedByTypeDepthAndSize() throws Exception {
        // README.txt is never inspected despite its event text, since it is not .js, .ts or .json.
        write("README.txt", "ServerEvents.recipes(\n");
        // A file directly under kubejs is grouped as root.
        write("root.js", "1\n");
        write("server_scripts/types.ts", "1\n");
        write("server_scripts/data.json", "1\n");
        // At 1,000,001 bytes the file counts as inspected but adds no row.
        write("server_scripts/huge.js", "x".repeat(1_000_001));
        write("a/b/c/deep.js", "1\n");
        // a/b/c/deep.js is four levels deep and kept. deeper.js is five levels deep and never
        // inspected.
        write("a/b/c/d/deeper.js", "1\n");
        // The 5 inspected are root.js, types.ts, data.json, huge.js and deep.js. The 4 read leave
        // out huge.js.
        assertEquals(List.of("[KubeJS: Script Timeline] Script files inspected: 5, read: 4",
                "• server_scripts files: 2", "• server_scripts lines: 2", "• a files: 1", "• a lines: 1",
                "• root files: 1", "• root lines: 1"), TestServer.run(gameDir, "", "scripttimeline scan"));
    }

    /** An unreadable folder empties the walk instead of failing the command (root reads it, so root skips this). */
    @Test
    void unreadableFolderGivesAnEmptyScan() throws Exception {
        write("server_scripts/a.js", "1\n");
        Path locked = Files.createDirectories(gameDir.resolve("kubejs/locked"));
        Files.setPosixFilePermissions(locked, Set.of());
        try {
            // Root can still read the folder, so the test is skipped there.
            assumeFalse(Files.isReadable(locked));
            // a.js is readable yet not counted, because one unreadable folder empties the whole
            // walk.
            assertEquals(List.of("[KubeJS: Script Timeline] Script files inspected: 0, read: 0", "Nothing matched."),
                    TestServer.run(gameDir, "", "scripttimeline scan"));
        } finally {
            // Permissions are restored so that JUnit can walk and delete the temporary dir.
            Files.setPosixFilePermissions(locked, PosixFilePermissions.fromString("rwx------"));
        }
    }
}
