/*
 * Whenever commands are registered, this mod hands the dispatcher and one fixed probe profile to
 * ProbeEngine.register.
 */
package com.minovia.wave2.tunneltraffic;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "tunneltraffic";
    /**
     * Built once when the class loads and reused on every registration; the tunnel block ids are
     * passed as one comma-separated string.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID, "Create: Tunnel Traffic", "create", "Create",
            ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES,
            "andesite_tunnel,brass_tunnel", "Count tunnels that route items across nearby belts.");

    public ModuleEntrypoint() {
        // RegisterCommandsEvent fires on the game event bus, so the listener goes there rather
        // than on the mod bus.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
