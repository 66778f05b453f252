// Stand-in for Minecraft's Recipe, which no reachable registry serves.
package net.minecraft.world.item.crafting;

import java.util.List;

import net.minecraft.core.RegistryAccess;
import net.minecraft.world.item.ItemStack;

public interface Recipe<T> {
    RecipeSerializer getSerializer();

    ItemStack getResultItem(RegistryAccess registries);

    List<Ingredient> getIngredients();
}
