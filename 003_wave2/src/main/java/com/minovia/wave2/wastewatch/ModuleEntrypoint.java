/*
 * Declares a Mekanism nearby-block probe profile covering waste barrels and pressurized tubes,
 * then registers it through ProbeEngine. The mod constructor subscribes to command registration,
 * and its handler passes each dispatcher with the profile to the engine.
 */
package com.minovia.wave2.wastewatch;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "wastewatch";
    /**
     * Unlike the other profiles, this one names two block ids in a single comma-joined string.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Mekanism: Waste Watch",
            "mekanism",
            "Mekanism",
            ProbeEngine.Probe.NEARBY_BLOCKS,
            "radioactive_waste_barrel,pressurized_tube",
            "Audit loaded nuclear-waste transport and storage blocks.");

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
