/*
 * Subscribes to command registration on construction and passes each dispatcher to the shared
 * ProbeEngine with a profile that picks the block-catalog probe instead of a nearby scan.
 */
package com.minovia.wave2.discoverytracker;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "discoverytracker";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Lootr: Discovery Tracker",
            "lootr",
            "Lootr",
            ProbeEngine.Probe.CATALOG_BLOCKS,
            "chest,barrel,shulker",
            "Catalog Lootr container variants available to world generation."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        // The dispatcher comes from the event, so this call runs again whenever the server
        // rebuilds its command tree, for example on a data reload.
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
