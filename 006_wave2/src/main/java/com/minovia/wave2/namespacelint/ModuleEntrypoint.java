/*
 * Adds a KubeJS namespace-lint command profile to the server's command tree. The loader constructs
 * this class, and the constructor subscribes a handler to command registration. That handler
 * passes the event's dispatcher and this static profile to the shared probe engine.
 */
package com.minovia.wave2.namespacelint;

import com.minovia.wave2.cleanupadvisor.ProbeEngine;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

@Mod(ModuleEntrypoint.MOD_ID)
public final class ModuleEntrypoint {
    public static final String MOD_ID = "namespacelint";

    /**
     * A single shared instance, with MOD_ID as its identifier. KUBE_NAMESPACES picks the check the
     * engine runs.
     */
    private static final ProbeEngine.Profile PROFILE = new ProbeEngine.Profile(
            MOD_ID,
            "KubeJS: Namespace Lint",
            "kubejs",
            "KubeJS",
            ProbeEngine.Probe.KUBE_NAMESPACES,
            "",
            "Find suspicious or inconsistent resource namespaces in scripts.");

    public ModuleEntrypoint() {
        // Because this is a method reference, the event type comes from the handler's parameter,
        // RegisterCommandsEvent.
        NeoForge.EVENT_BUS.addListener(this::registerCommands);
    }

    private void registerCommands(RegisterCommandsEvent event) {
        ProbeEngine.register(event.getDispatcher(), PROFILE);
    }
}
