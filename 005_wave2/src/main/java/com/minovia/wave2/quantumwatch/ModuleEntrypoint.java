/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, choosing the NEARBY_BLOCK_ENTITIES probe with the string
 * "quantum".
 */
package com.minovia.wave2.quantumwatch;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("quantumwatch")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "quantumwatch";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Quantum Watch", "ae2", "Applied Energistics 2", ProbeEngine.Probe.NEARBY_BLOCK_ENTITIES, "quantum", "Locate loaded quantum-network components.");
    /**
     * The bound method reference keeps this instance reachable from the event bus.
     */
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
