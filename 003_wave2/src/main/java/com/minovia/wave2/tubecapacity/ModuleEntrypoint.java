/*
 * Declares a Mekanism nearby-block probe profile aimed at pressurized tubes and registers it
 * through ProbeEngine. The loader builds this class, and the constructor hooks command
 * registration so the engine receives each dispatcher.
 */
package com.minovia.wave2.tubecapacity;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "tubecapacity";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Mekanism: Tube Capacity",
            "mekanism",
            "Mekanism",
            ProbeEngine.Probe.NEARBY_BLOCKS,
            "pressurized_tube",
            "Measure pressurized-tube density around chemical corridors.");

    public ModuleEntrypoint() {
        // Subscribes on the NeoForge game bus, where RegisterCommandsEvent is posted, not on the
        // mod bus.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
