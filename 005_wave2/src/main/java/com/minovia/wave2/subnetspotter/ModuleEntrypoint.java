/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, using the CATALOG_ITEMS probe with three comma-joined entries.
 */
package com.minovia.wave2.subnetspotter;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("subnetspotter")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "subnetspotter";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Subnet Spotter", "ae2", "Applied Energistics 2", ProbeEngine.Probe.CATALOG_ITEMS, "quartz_fiber,toggle_bus,inverted_toggle_bus", "Catalog parts commonly used to isolate ME subnets.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
