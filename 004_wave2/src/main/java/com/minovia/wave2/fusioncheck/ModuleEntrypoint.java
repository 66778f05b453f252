/*
 * Uses the same wiring as the other modules here: the constructor subscribes to
 * RegisterCommandsEvent, and each firing passes the dispatcher plus this module's static profile
 * to ProbeEngine.register.
 */
package com.minovia.wave2.fusioncheck;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "fusioncheck";

    /**
     * Differs from the fission profile only in its own id, title, "fusion_reactor" target string
     * and description.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            "fusioncheck",
            "Mekanism: Fusion Check",
            "mekanismgenerators",
            "Mekanism: Generators",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "fusion_reactor",
            "Count loaded fusion-reactor components in a safe radius."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
