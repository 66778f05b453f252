/*
 * Declares the turbine module as a separate NeoForge mod whose only job is to register one
 * ProbeEngine command profile on the game event bus's command-registration event.
 */
package com.minovia.wave2.turbinebalance;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "turbinebalance";

    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            "turbinebalance",
            "Mekanism: Turbine Balance",
            "mekanismgenerators",
            "Mekanism: Generators",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "turbine",
            "Audit loaded industrial-turbine components."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
