// Stand-in for Minecraft's Registries: the key of the loot-table registry.
package net.minecraft.core.registries;

import net.minecraft.resources.ResourceLocation;

public class Registries {
    public static final ResourceLocation LOOT_TABLE = ResourceLocation.withDefaultNamespace("loot_table");
}
