/*
 * Subscribes to command registration on construction and passes each event's dispatcher to the
 * shared ProbeEngine, together with one fixed profile that selects the nearby-blocks probe.
 */
package com.minovia.wave2.lootdensity;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "lootdensity";
    /**
     * Matches the chest census profile except for its ID, title, description and probe kind, which
     * is NEARBY_BLOCKS instead of NEARBY_BLOCK_ENTITIES.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Lootr: Loot Density",
            "lootr",
            "Lootr",
            ProbeEngine.Probe.NEARBY_BLOCKS,
            "lootr",
            "Measure the local density of Lootr blocks around explorers."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
