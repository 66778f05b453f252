// Stand-in for Minecraft's RecipeSerializer; a serializer is known by its registry id.
package net.minecraft.world.item.crafting;

public class RecipeSerializer {
}
