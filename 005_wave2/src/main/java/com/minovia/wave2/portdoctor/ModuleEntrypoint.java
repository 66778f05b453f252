/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, using the CATALOG_ITEMS probe.
 */
package com.minovia.wave2.portdoctor;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("portdoctor")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "portdoctor";
    /**
     * Three entries share one comma-separated string here, and that string reaches ProbeEngine as
     * a single argument.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Import Export Doctor", "ae2", "Applied Energistics 2", ProbeEngine.Probe.CATALOG_ITEMS, "import_bus,export_bus,storage_bus", "Catalog import, export and storage bus parts for automation reviews.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
