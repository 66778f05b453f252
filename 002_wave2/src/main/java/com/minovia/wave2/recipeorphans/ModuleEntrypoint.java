/*
 * Gives ProbeEngine a profile for the RECIPE_ORPHANS probe and registers it with the command
 * dispatcher during command registration.
 */
package com.minovia.wave2.recipeorphans;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "recipeorphans";
    /**
     * Static final: one profile instance serves all registrations for the life of the class.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID,
            "JEI: Recipe Orphan Radar", "jei", "Just Enough Items",
            ProbeEngine.Probe.RECIPE_ORPHANS, "", "Find registered items that have no loaded crafting or processing output.");

    public ModuleEntrypoint() {
        // The game bus is required because RegisterCommandsEvent is never posted on the mod bus.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    /**
     * Uses only the event's dispatcher when registering the profile.
     */
    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
