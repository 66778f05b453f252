// Stand-in for Minecraft's reloadable registries: the ids loaded in each data registry, such as loot tables.
package net.minecraft.server;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class ReloadableServerRegistries {
    public static class Holder {
        private final Map<ResourceLocation, Set<ResourceLocation>> keys = new HashMap<>();

        public Collection<ResourceLocation> getKeys(ResourceLocation registry) {
            return keys.getOrDefault(registry, Set.of());
        }

        public void add(ResourceLocation registry, ResourceLocation id) {
            keys.computeIfAbsent(registry, ignored -> new LinkedHashSet<>()).add(id);
        }
    }
}
