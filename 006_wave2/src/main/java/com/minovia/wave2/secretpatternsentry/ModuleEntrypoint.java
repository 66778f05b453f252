/*
 * Adds a KubeJS secret-pattern command profile to the command tree. The loader constructs this
 * class, and its constructor listens for command registration. Every event forwards its dispatcher
 * and this constant profile to the shared probe engine.
 */
package com.minovia.wave2.secretpatternsentry;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "secretpatternsentry";

    /**
     * Shared for the whole class. KUBE_SECRETS selects the probe, and MOD_ID together with the two
     * titles identify the command.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "KubeJS: Secret Pattern Sentry",
            "kubejs",
            "KubeJS",
            ProbeEngine.Probe.KUBE_SECRETS,
            "",
            "Flag likely credentials and tokens without printing their values.");

    public ModuleEntrypoint() {
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        // Repeats on each registration event, so every rebuilt dispatcher receives the profile.
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
