package com.minovia.wave2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.Main;

/** Starts the mods through the stand-in server's own entry and returns what it printed, a line each. */
public final class TestServer {
    private TestServer() {
    }

    /**
     * The world file is rewritten on every call, and each line is one command, run in order.
     */
    public static List<String> run(Path gameDir, String world, String... lines) throws Exception {
        Files.writeString(gameDir.resolve("world.txt"), world);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // UTF-8 is used both ways so that the "•" of each row survives.
        Main.run(gameDir, new StringReader(String.join("\n", lines)), new PrintStream(output, true, StandardCharsets.UTF_8));
        return output.toString(StandardCharsets.UTF_8).lines().toList();
    }
}
