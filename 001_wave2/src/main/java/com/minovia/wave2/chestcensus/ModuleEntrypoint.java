/*
 * Adds a command-registration listener when the mod class is constructed, and passes each event's
 * Brigadier dispatcher to the shared ProbeEngine with one fixed profile that names the
 * nearby-block-entities probe.
 */
package com.minovia.wave2.chestcensus;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "chestcensus";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Lootr: Chest Census",
            "lootr",
            "Lootr",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "lootr",
            "Count loaded Lootr containers inside a bounded area."
    );

    public ModuleEntrypoint() {
        // RegisterCommandsEvent is posted on the NeoForge game bus, not the mod bus, so the
        // listener has to be added to this bus.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
