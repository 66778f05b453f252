// Stand-in for NeoForge's FMLPaths: the game dir, which the stand-in server sets, and its config folder.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private static Path gameDir = Path.of("").toAbsolutePath();

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public static void setGameDir(Path directory) {
        gameDir = directory.toAbsolutePath();
    }

    public Path get() {
        return gameDir.resolve(relative);
    }
}
