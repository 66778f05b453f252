/*
 * Hands the command dispatcher and a fixed Applied Energistics 2 profile to ProbeEngine.register
 * on each RegisterCommandsEvent, selecting the INVENTORY_ITEMS probe with the string "pattern".
 */
package com.minovia.wave2.patternpulse;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod("patternpulse")
public final class ModuleEntrypoint {
    public static final String MOD_ID = "patternpulse";
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(MOD_ID, "AE2: Pattern Pulse", "ae2", "Applied Energistics 2", ProbeEngine.Probe.INVENTORY_ITEMS, "pattern", "Count blank, encoded and processing patterns in player inventory.");
    public ModuleEntrypoint() { NeoForge.EVENT_BUS.addListener(this::registerCommands); }
    /**
     * Runs each time the event is posted and passes that event's dispatcher, so registration
     * repeats whenever the event does.
     */
    private void registerCommands(RegisterCommandsEvent event) { ProbeEngine.register(event.getDispatcher(), PROFILE); }
}
