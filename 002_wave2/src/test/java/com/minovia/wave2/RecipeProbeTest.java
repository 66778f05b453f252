package com.minovia.wave2;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ten recipe probes, each over the same loaded recipes. */
class RecipeProbeTest {
    /**
     * Recipe lines give the id, serializer, output, count, then one word per ingredient slot, with
     * | between the choices of a slot. mod:missing is never registered, and mod:free has no
     * ingredients.
     */
    private static final String WORLD = """
            item minecraft:stick
            item jei:widget
            item jei:gadget
            item mod:plate
            recipe minecraft:stick_a minecraft:crafting_shaped minecraft:stick 4 minecraft:oak_planks
            recipe minecraft:stick_b minecraft:crafting_shapeless minecraft:stick 2 minecraft:birch_planks|minecraft:oak_planks
            recipe jei:widget minecraft:crafting_shaped jei:widget 1 minecraft:stick minecraft:stick mod:plate
            recipe jei:widget_alt minecraft:crafting_shaped jei:widget 1 minecraft:stick
            recipe mod:plate mod:pressing mod:plate 1 minecraft:iron_ingot
            recipe mod:broken mod:pressing mod:missing 1 minecraft:iron_ingot
            recipe mod:nothing mod:pressing minecraft:air 1 minecraft:iron_ingot
            recipe mod:free mod:pressing jei:gadget 1
            """;

    @TempDir
    Path gameDir;

    private List<String> scan(String modId) throws Exception {
        return TestServer.run(gameDir, WORLD, modId + " scan");
    }

    @Test
    void coverageLeavesAirOutOfTheItemTotal() throws Exception {
        // The seven items are the four listed and the three ingredients. Stick, widget, plate and
        // gadget are reachable, and 4 of 7 is 571 permille. These rows keep a fixed order rather
        // than sorting by count.
        assertEquals(List.of("[JEI: Crafting Coverage] Registered items: 7, reachable through recipes: 4",
                "• reachable_items: 4", "• registered_items: 7", "• coverage_permille: 571"), scan("craftingcoverage"));
    }

    @Test
    void duplicatesKeepOutputsOfTwoOrMoreRecipes() throws Exception {
        // mod:plate comes from one recipe only, so it is left out.
        assertEquals(List.of("[JEI: Duplicate Output Detective] Recipes inspected: 8, outputs made by two or more recipes: 2",
                "• jei:widget: 2", "• minecraft:stick: 2"), scan("duplicateout"));
    }

    @Test
    void fanoutCountsEachItemOncePerRecipe() throws Exception {
        // jei:widget uses stick twice but counts it once.
        assertEquals(List.of("[JEI: Ingredient Fanout] Recipes inspected: 8, distinct ingredients: 5",
                "• minecraft:iron_ingot: 3", "• minecraft:oak_planks: 2", "• minecraft:stick: 2",
                "• minecraft:birch_planks: 1", "• mod:plate: 1"), scan("ingredientfanout"));
    }

    @Test
    void namespacesCountRecipeIds() throws Exception {
        // Ties are ordered by name.
        assertEquals(List.of("[JEI: Namespace Balance] Recipes inspected: 8, namespaces: 3",
                "• mod: 4", "• jei: 2", "• minecraft: 2"), scan("namespacebalance"));
    }

    @Test
    void multiplicityListsRecipesMakingMoreThanOne() throws Exception {
        assertEquals(List.of("[JEI: Output Multiplicity] Recipes inspected: 8, recipes that make more than one item: 2",
                "• minecraft:stick_a -> minecraft:stick: 4", "• minecraft:stick_b -> minecraft:stick: 2"),
                scan("outputmultiplicity"));
    }

    @Test
    void pathsKeepOutputsOfTwoOrMoreSerializers() throws Exception {
        // The two widget recipes share one serializer, so only stick qualifies.
        assertEquals(List.of("[JEI: Processing Paths] Recipes inspected: 8, outputs made by two or more serializers: 1",
                "• minecraft:stick: 2"), scan("processingpaths"));
    }

    @Test
    void complexityRanksIngredientSlots() throws Exception {
        // stick_b's two choices fill one slot. mod:free has no slot and ranks last.
        assertEquals(List.of("[JEI: Complexity Lens] Recipes inspected: 8, ranked: 8", "• jei:widget: 3",
                "• jei:widget_alt: 1", "• minecraft:stick_a: 1", "• minecraft:stick_b: 1", "• mod:broken: 1",
                "• mod:nothing: 1", "• mod:plate: 1", "• mod:free: 0"), scan("recipecomplexity"));
    }

    @Test
    void healthCountsEachProblemApart() throws Exception {
        // nothing makes air, free has no ingredients, and broken makes an unregistered item. The
        // rows keep this fixed order.
        assertEquals(List.of("[JEI: Recipe Health Check] Recipes inspected: 8, problems found: 3",
                "• empty_outputs: 1", "• empty_ingredient_lists: 1", "• unreadable_outputs: 1"), scan("recipehealth"));
    }

    @Test
    void orphansListItemsNoRecipeMakesButAir() throws Exception {
        // The eight items are coverage's seven plus air. The three listed are only ever
        // ingredients.
        assertEquals(List.of("[JEI: Recipe Orphan Radar] Registered items: 8, without a recipe: 3",
                "• minecraft:birch_planks: 1", "• minecraft:iron_ingot: 1", "• minecraft:oak_planks: 1"), scan("recipeorphans"));
    }

    @Test
    void serializersCountRecipes() throws Exception {
        assertEquals(List.of("[JEI: Serializer Census] Recipes inspected: 8, serializers: 3",
                "• mod:pressing: 4", "• minecraft:crafting_shaped: 3", "• minecraft:crafting_shapeless: 1"),
                scan("serializercensus"));
    }
}
