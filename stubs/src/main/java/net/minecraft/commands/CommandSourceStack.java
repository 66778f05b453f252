// Stand-in for Minecraft's CommandSourceStack: who typed a command, where they stand, and where its
// messages go.
package net.minecraft.commands;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public class CommandSourceStack {
    private final MinecraftServer server;
    private final ServerPlayer player;
    private final Vec3 position;
    private final int permissionLevel;
    private final Consumer<String> output;

    public CommandSourceStack(MinecraftServer server, ServerPlayer player, Vec3 position, int permissionLevel,
                              Consumer<String> output) {
        this.server = server;
        this.player = player;
        this.position = position;
        this.permissionLevel = permissionLevel;
        this.output = output;
    }

    /**
     * The message is printed and broadcastToOps is ignored, unlike Minecraft, which also relays it
     * to operators.
     */
    public void sendSuccess(Supplier<Component> message, boolean broadcastToOps) {
        output.accept(message.get().getString());
    }

    public void sendFailure(Component message) {
        output.accept(message.getString());
    }

    public boolean hasPermission(int level) {
        return permissionLevel >= level;
    }

    public ServerLevel getLevel() {
        return server.overworld();
    }

    public Vec3 getPosition() {
        return position;
    }

    /** Null at the console. */
    public ServerPlayer getPlayer() {
        return player;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }
}
