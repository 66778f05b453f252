/*
 * Registers the RECIPE_SERIALIZERS probe profile with ProbeEngine each time NeoForge builds the
 * server command tree.
 */
package com.minovia.wave2.serializercensus;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    /**
     * FML constructs this class only if this id matches a mod id in the mod metadata, and the
     * profile reuses it too.
     */
    public static final String MOD_ID = "serializercensus";
    /**
     * Built once and reused for every registration call.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID,
            "JEI: Serializer Census", "jei", "Just Enough Items",
            ProbeEngine.Probe.RECIPE_SERIALIZERS, "", "Count recipes by serializer to expose processing-mod balance.");

    public ModuleEntrypoint() {
        // Without this game-bus listener the profile is never registered, and the mod adds no
        // commands.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
