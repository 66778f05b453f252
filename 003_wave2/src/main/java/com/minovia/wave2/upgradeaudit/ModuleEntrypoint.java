/*
 * Declares an inventory-item probe profile for Mekanism upgrades and registers it through
 * ProbeEngine. The mod constructor subscribes to command registration, and its handler passes each
 * dispatcher with the fixed profile to the engine.
 */
package com.minovia.wave2.upgradeaudit;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "upgradeaudit";
    /**
     * One static profile is reused on every registration pass.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "Mekanism: Upgrade Audit",
            "mekanism",
            "Mekanism",
            ProbeEngine.Probe.INVENTORY_ITEMS,
            "upgrade",
            "Summarize Mekanism upgrades carried by the player.");

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        // Runs for each command-registration event, so the probe is added to every newly built
        // dispatcher.
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
