/*
 * Registers a NeoForge mod that hooks the game event bus when it is constructed. Whenever commands
 * are being registered, it passes the command dispatcher and one fixed ProbeEngine profile to
 * ProbeEngine.register.
 */
package com.minovia.wave2.fissioncheck;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "fissioncheck";

    /**
     * Built once per class load, so every command registration reuses this same profile.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            "fissioncheck",
            "Mekanism: Fission Check",
            "mekanismgenerators",
            "Mekanism: Generators",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "fission_reactor",
            "Count loaded fission-reactor components in a safe radius."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
