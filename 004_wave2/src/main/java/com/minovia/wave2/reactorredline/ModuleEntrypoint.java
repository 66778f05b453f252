/*
 * Loads as its own NeoForge mod. When commands are registered, it gives ProbeEngine the dispatcher
 * and a profile that uses the NEARBY_BLOCKS probe rather than NEARBY_BLOCK_ENTITIES.
 */
package com.minovia.wave2.reactorredline;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "reactorredline";

    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            "reactorredline",
            "Mekanism: Reactor Redline",
            "mekanismgenerators",
            "Mekanism: Generators",
            ProbeEngine.Probe.NEARBY_BLOCKS,
            "reactor_glass,reactor_port,reactor_logic_adapter",
            "Audit the visible shell and control blocks of loaded reactors."
    );

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
