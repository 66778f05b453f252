// Stand-in for Minecraft's Registry: a map from ids to registered objects and back.
package net.minecraft.core;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new HashMap<>();

    /** Registers the value under the id, or returns the one that the id already holds. */
    public T register(ResourceLocation id, T value) {
        // A taken id keeps its first value; real registries throw.
        T existing = byId.putIfAbsent(id, value);
        if (existing != null) {
            return existing;
        }
        byValue.put(value, id);
        return value;
    }

    public T get(ResourceLocation id) {
        return byId.get(id);
    }

    /** Null for an object that is not registered. */
    public ResourceLocation getKey(T value) {
        return byValue.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return Collections.unmodifiableSet(byId.keySet());
    }

    public int size() {
        return byId.size();
    }

    public void clear() {
        byId.clear();
        byValue.clear();
    }
}
