/*
 * Uses the same wiring as the other modules: the constructor subscribes to command registration,
 * and each event passes its dispatcher and one fixed profile to ProbeEngine, which lives in this
 * package and which the other modules import from here.
 */
package com.minovia.wave2.cleanupadvisor;

import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "cleanupadvisor";
    /**
     * This is a static constant, so every registration event reuses the same profile object.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Lootr: Cleanup Advisor",
            "lootr",
            "Lootr",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "chest,barrel,shulker",
            "Report dense clusters of loaded personal-loot containers."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
