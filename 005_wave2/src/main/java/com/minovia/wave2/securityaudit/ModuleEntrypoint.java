/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, using the CATALOG_ITEMS probe.
 */
package com.minovia.wave2.securityaudit;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("securityaudit")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "securityaudit";
    /**
     * The entries security_station and biometric_card are joined with a comma into the one string
     * passed to ProbeEngine.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Security Audit", "ae2", "Applied Energistics 2", ProbeEngine.Probe.CATALOG_ITEMS, "security_station,biometric_card", "Catalog security stations and biometric access-control components.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
