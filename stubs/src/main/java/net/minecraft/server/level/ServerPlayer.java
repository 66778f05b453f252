// Stand-in for Minecraft's ServerPlayer: the one player of the stand-in server.
package net.minecraft.server.level;

import net.minecraft.world.entity.player.Inventory;

public class ServerPlayer {
    private final Inventory inventory = new Inventory();

    public Inventory getInventory() {
        return inventory;
    }
}
