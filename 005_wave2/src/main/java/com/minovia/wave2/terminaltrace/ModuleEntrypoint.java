/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, using the CATALOG_ITEMS probe with the string "terminal".
 */
package com.minovia.wave2.terminaltrace;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("terminaltrace")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "terminaltrace";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Terminal Trace", "ae2", "Applied Energistics 2", ProbeEngine.Probe.CATALOG_ITEMS, "terminal", "Catalog terminal parts available to an ME workspace.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    /**
     * ProbeEngine.register receives the dispatcher from the event itself, so this class caches no
     * dispatcher.
     */
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
