// Stand-in for Minecraft's Ingredient: the stacks that fit one recipe slot.
package net.minecraft.world.item.crafting;

import net.minecraft.world.item.ItemStack;

public class Ingredient {
    private final ItemStack[] items;

    public Ingredient(ItemStack... items) {
        this.items = items;
    }

    public ItemStack[] getItems() {
        return items;
    }
}
