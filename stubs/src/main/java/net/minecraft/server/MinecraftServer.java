// Stand-in for Minecraft's dedicated server: one level, one player, the loaded recipes and loot tables.
package net.minecraft.server;

import net.minecraft.core.RegistryAccess;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.crafting.RecipeManager;

public class MinecraftServer {
    private final ServerLevel overworld = new ServerLevel();
    private final ServerPlayer player = new ServerPlayer();
    private final RecipeManager recipeManager = new RecipeManager();
    private final ReloadableServerRegistries.Holder reloadableRegistries = new ReloadableServerRegistries.Holder();
    private final RegistryAccess registryAccess = new RegistryAccess();

    public ServerLevel overworld() {
        return overworld;
    }

    public ServerPlayer getPlayer() {
        return player;
    }

    public RecipeManager getRecipeManager() {
        return recipeManager;
    }

    public ReloadableServerRegistries.Holder reloadableRegistries() {
        return reloadableRegistries;
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }
}
