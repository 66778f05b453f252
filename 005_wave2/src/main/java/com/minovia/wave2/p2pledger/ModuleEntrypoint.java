/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, using the CATALOG_ITEMS probe with the string "p2p".
 */
package com.minovia.wave2.p2pledger;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("p2pledger")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "p2pledger";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: P2P Ledger", "ae2", "Applied Energistics 2", ProbeEngine.Probe.CATALOG_ITEMS, "p2p", "Catalog P2P tunnel types available to the pack.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
