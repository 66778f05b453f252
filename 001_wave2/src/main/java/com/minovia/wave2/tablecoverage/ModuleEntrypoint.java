/*
 * Subscribes to command registration on construction and passes each event's dispatcher to the
 * shared ProbeEngine with a profile that selects the loot-table probe.
 */
package com.minovia.wave2.tablecoverage;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "tablecoverage";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Lootr: Table Coverage",
            "lootr",
            "Lootr",
            ProbeEngine.Probe.LOOT_TABLES,
            "",
            "Index Lootr-owned loot tables loaded by the server."
    );

    public ModuleEntrypoint() {
        // NeoForge builds the @Mod class during loading, so this is the one point where the
        // listener is attached; without it the profile is never passed to ProbeEngine.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
