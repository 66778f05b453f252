/*
 * Registers a Brigadier command tree, rooted at the profile's mod id, that runs one configured
 * probe and reports the counts either in chat or as a JSON file. The profile's Probe value picks
 * one counter in scan: a block sweep around the command source, the player's inventory, a built-in
 * registry, the server's recipe list, loot-table keys, or script files under the game directory's
 * kubejs folder. Each counter returns a ScanResult holding inspected and matched totals plus
 * labelled rows, usually cut to MAX_ROWS by top. sendResult turns that result into chat lines,
 * while export serializes it with toJson. The class keeps no mutable state, and every call builds
 * its maps from scratch.
 */
package com.minovia.wave2.cleanupadvisor;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.loading.FMLPaths;

public final class ProbeEngine {
    /**
     * Used when scan or export is typed without a radius; a typed radius is bounded by Brigadier
     * to 4 through MAX_RADIUS before any probe sees it.
     */
    private static final int DEFAULT_RADIUS = 16;
    private static final int MAX_RADIUS = 32;
    /**
     * Caps only the rows shown or exported; the inspected and matched totals still cover
     * everything that was counted.
     */
    private static final int MAX_ROWS = 12;
    /**
     * Limits for the kubejs walk: at most this many files are kept after sorting, and any file
     * larger than MAX_SCRIPT_BYTES is skipped unread.
     */
    private static final int MAX_SCRIPT_FILES = 1000;
    private static final long MAX_SCRIPT_BYTES = 1_000_000L;
    /**
     * Matches a capitalized identifier ending in "Events", a dot, a member name and an opening
     * parenthesis, with optional spaces before it; each find counts as one event call for
     * KUBE_EVENTS.
     */
    private static final Pattern EVENT_PATTERN =
            Pattern.compile("\\b[A-Z][A-Za-z]+Events\\.[A-Za-z_][A-Za-z0-9_]*\\s*\\(");
    /**
     * Matches a quoted id of the form namespace:path in single or double quotes; group 1 captures
     * the namespace, and ids containing upper-case letters are not matched.
     */
    private static final Pattern NAMESPACE_PATTERN =
            Pattern.compile("[\\\"']([a-z0-9_.-]+):[a-z0-9_./-]+[\\\"']");
    /**
     * Case-insensitive whole-word key names followed by a colon or equals sign; KUBE_SECRETS only
     * counts the finds per file and never stores the matched text.
     */
    private static final Pattern SECRET_PATTERN =
            Pattern.compile("(?i)\\b(api[_-]?key|access[_-]?token|auth[_-]?token|password|secret)\\b\\s*[:=]");

    private ProbeEngine() {
    }

    /**
     * Each profile carries one constant; scan maps every constant to a single counter, and the
     * five KUBE constants share kubeScripts.
     */
    public enum Probe {
        NEARBY_BLOCKS,
        NEARBY_BLOCK_ENTITIES,
        INVENTORY_ITEMS,
        CATALOG_ITEMS,
        CATALOG_BLOCKS,
        CATALOG_FLUIDS,
        RECIPE_CATALOG,
        RECIPE_DUPLICATES,
        RECIPE_ORPHANS,
        RECIPE_INPUT_FANOUT,
        RECIPE_COMPLEXITY,
        RECIPE_SERIALIZERS,
        RECIPE_NAMESPACES,
        RECIPE_COVERAGE,
        RECIPE_PATHS,
        RECIPE_OUTPUT_MULTIPLICITY,
        RECIPE_HEALTH,
        LOOT_TABLES,
        KUBE_SCRIPTS,
        KUBE_EVENTS,
        KUBE_NAMESPACES,
        KUBE_PATH_CASE,
        KUBE_SECRETS
    }

    /**
     * modId is both the command literal and the prefix of every translation key and of the export
     * file name, targetId is the namespace that matches compares exactly, and tokenCsv holds
     * optional comma-separated filter words.
     */
    public record Profile(String modId, String displayName, String targetId, String targetName,
                    Probe probe, String tokenCsv, String pitch) {
        /**
         * Splits on commas, trims, lower-cases and drops blanks, so " Ore, ,INGOT " becomes [ore,
         * ingot]; a null or blank value gives an empty list, which tokensMatch treats as matching
         * everything.
         */
        List<String> tokens() {
            if (tokenCsv == null || tokenCsv.isBlank()) {
                return List.of();
            }
            return java.util.stream.Stream.of(tokenCsv.split(","))
                    .map(value -> value.trim().toLowerCase(Locale.ROOT)).filter(value -> !value.isBlank()).toList();
        }
    }

    /**
     * Depending on the probe, count is an occurrence total, a summed stack size, an ingredient
     * count, or just 1 for catalog entries.
     */
    record Row(String label, long count) {
    }

    record ScanResult(long inspected, long matched, List<Row> rows) {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher, Profile profile) {
        dispatcher.register(root(profile));
    }

    /**
     * A bare command shows help, about shows the about text, and scan or export take an optional
     * radius; export also needs gamemaster permission. Only the nearby-block probes use the
     * radius, but export still records it.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(Profile profile) {
        return Commands.literal(profile.modId())
                .executes(context -> help(context.getSource(), profile))
                .then(Commands.literal("about").executes(context -> about(context.getSource(), profile)))
                .then(Commands.literal("scan")
                        .executes(context -> scanAndSend(context.getSource(), profile, DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, MAX_RADIUS))
                                .executes(context -> scanAndSend(context.getSource(), profile,
                                        IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("export")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> export(context.getSource(), profile, DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, MAX_RADIUS))
                                .executes(context -> export(context.getSource(), profile,
                                        IntegerArgumentType.getInteger(context, "radius")))));
    }

    private static int help(CommandSourceStack source, Profile profile) {
        source.sendSuccess(() -> prefixed(profile, Component.translatable("command." + profile.modId() + ".help")), false);
        return 1;
    }

    private static int about(CommandSourceStack source, Profile profile) {
        source.sendSuccess(() -> prefixed(profile, Component.translatable("command." + profile.modId() + ".about")), false);
        return 1;
    }

    /**
     * A null result means the counter has already sent its own failure. Otherwise the returned
     * value is matched clamped into int range and raised to at least 1, so a scan with zero
     * matches still returns 1 and 3,000,000,000 matches return Integer.MAX_VALUE.
     */
    private static int scanAndSend(CommandSourceStack source, Profile profile, int radius) {
        ScanResult result = scan(source, profile, radius);
        if (result == null) {
            return 0;
        }
        sendResult(source, profile, result);
        return Math.max(1, (int) Math.min(Integer.MAX_VALUE, result.matched()));
    }

    private static int export(CommandSourceStack source, Profile profile, int radius) {
        ScanResult result = scan(source, profile, radius);
        if (result == null) {
            return 0;
        }
        // Reports land in config/telemetry-nexus/reports, made absolute and normalized so that the
        // startsWith check below compares like with like.
        Path directory = FMLPaths.CONFIGDIR.get().resolve("telemetry-nexus").resolve("reports").toAbsolutePath().normalize();
        Path output = directory.resolve(profile.modId() + ".json").normalize();
        // A mod id with path parts such as "../x" normalizes to config/telemetry-nexus/x.json,
        // which lies outside the reports folder, so it is refused before anything is written.
        if (!output.startsWith(directory)) {
            source.sendFailure(prefixed(profile, Component.translatable("command." + profile.modId() + ".export_failed", "invalid path")));
            return 0;
        }
        try {
            // The folder is created first because writeString does not create parents; an existing
            // report with the same name is overwritten with the new content.
            Files.createDirectories(directory);
            Files.writeString(output, toJson(profile, radius, result), StandardCharsets.UTF_8);
            source.sendSuccess(() -> prefixed(profile, Component.translatable(
                    "command." + profile.modId() + ".exported", output.toString())), false);
            return 1;
        } catch (IOException exception) {
            source.sendFailure(prefixed(profile, Component.translatable(
                    "command." + profile.modId() + ".export_failed", exception.getClass().getSimpleName())));
            return 0;
        }
    }

    /**
     * The switch covers every constant with no default, so a new Probe value cannot compile until
     * it gets a case here.
     */
    private static ScanResult scan(CommandSourceStack source, Profile profile, int radius) {
        return switch (profile.probe()) {
            case NEARBY_BLOCKS -> nearbyBlocks(source, profile, radius, false);
            case NEARBY_BLOCK_ENTITIES -> nearbyBlocks(source, profile, radius, true);
            case INVENTORY_ITEMS -> inventoryItems(source, profile);
            case CATALOG_ITEMS -> registryItems(profile);
            case CATALOG_BLOCKS -> registryBlocks(profile);
            case CATALOG_FLUIDS -> registryFluids(profile);
            case RECIPE_CATALOG -> recipeCatalog(source, profile);
            case RECIPE_DUPLICATES -> recipeDuplicates(source);
            case RECIPE_ORPHANS -> recipeOrphans(source);
            case RECIPE_INPUT_FANOUT -> recipeInputFanout(source);
            case RECIPE_COMPLEXITY -> recipeComplexity(source);
            case RECIPE_SERIALIZERS -> recipeSerializers(source);
            case RECIPE_NAMESPACES -> recipeNamespaces(source);
            case RECIPE_COVERAGE -> recipeCoverage(source);
            case RECIPE_PATHS -> recipePaths(source);
            case RECIPE_OUTPUT_MULTIPLICITY -> recipeOutputMultiplicity(source);
            case RECIPE_HEALTH -> recipeHealth(source);
            case LOOT_TABLES -> lootTables(source, profile);
            case KUBE_SCRIPTS, KUBE_EVENTS, KUBE_NAMESPACES, KUBE_PATH_CASE, KUBE_SECRETS -> kubeScripts(profile.probe());
        };
    }

    /**
     * Sweeps (2r+1)² columns around the source. Vertical reach is radius/2 clamped to 4 through 8,
     * so radius 4 gives 4 and radius 16 or 32 gives 8, and the Y range is then cut to the level's
     * build limits.
     */
    private static ScanResult nearbyBlocks(CommandSourceStack source, Profile profile, int radius, boolean blockEntitiesOnly) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        int vertical = Math.min(8, Math.max(4, radius / 2));
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - vertical);
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + vertical);
        Map<String, Long> counts = new HashMap<>();
        long inspected = 0L;
        long matched = 0L;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                cursor.set(x, center.getY(), z);
                // Columns whose chunk is not loaded are skipped as a whole and add nothing to
                // inspected.
                if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    inspected++;
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // The block id is tested first, and only blocks that pass go on to the
                    // block-entity lookup when blockEntitiesOnly is set.
                    if (matches(id, profile) && (!blockEntitiesOnly || level.getBlockEntity(cursor) != null)) {
                        matched++;
                        counts.merge(id.toString(), 1L, Long::sum);
                    }
                }
            }
        }
        return new ScanResult(inspected, matched, top(counts, false));
    }

    /**
     * A source that is not a player gets the player_only message and a null result, so the caller
     * returns 0 without sending a summary.
     */
    private static ScanResult inventoryItems(CommandSourceStack source, Profile profile) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(profile, Component.translatable("command." + profile.modId() + ".player_only")));
            return null;
        }
        Map<String, Long> counts = new HashMap<>();
        long inspected = 0L;
        long matched = 0L;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // inspected counts non-empty slots, while matched adds whole stack sizes; two stacks
            // of the same item with 64 and 10 give inspected 2, matched 74 and a single row of 74.
            inspected++;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (matches(id, profile)) {
                matched += stack.getCount();
                counts.merge(id.toString(), (long) stack.getCount(), Long::sum);
            }
        }
        return new ScanResult(inspected, matched, top(counts, false));
    }

    /**
     * A TreeMap with a fixed value of 1 lists matching ids alphabetically. inspected is the full
     * registry size, matched is the number of matching ids, and only the first twelve names are
     * shown.
     */
    private static ScanResult registryItems(Profile profile) {
        Map<String, Long> rows = new TreeMap<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (matches(id, profile)) {
                rows.put(id.toString(), 1L);
            }
        }
        return new ScanResult(BuiltInRegistries.ITEM.size(), rows.size(), top(rows, true));
    }

    /**
     * Same scheme as registryItems, applied to the block registry.
     */
    private static ScanResult registryBlocks(Profile profile) {
        Map<String, Long> rows = new TreeMap<>();
        for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
            if (matches(id, profile)) {
                rows.put(id.toString(), 1L);
            }
        }
        return new ScanResult(BuiltInRegistries.BLOCK.size(), rows.size(), top(rows, true));
    }

    /**
     * Same scheme as registryItems, applied to the fluid registry.
     */
    private static ScanResult registryFluids(Profile profile) {
        Map<String, Long> rows = new TreeMap<>();
        for (ResourceLocation id : BuiltInRegistries.FLUID.keySet()) {
            if (matches(id, profile)) {
                rows.put(id.toString(), 1L);
            }
        }
        return new ScanResult(BuiltInRegistries.FLUID.size(), rows.size(), top(rows, true));
    }

    /**
     * Takes an immutable snapshot so that the recipes' size and the loop over them in each probe
     * refer to the same set of recipes.
     */
    private static List<RecipeHolder<?>> recipes(CommandSourceStack source) {
        return List.copyOf(source.getServer().getRecipeManager().getRecipes());
    }

    /**
     * A recipe is kept when its own id, its serializer or its output item has targetId as
     * namespace. The tokens are then tested against "recipeId serializerId outputId"; an
     * unregistered serializer appears there as "null" and is guarded in the namespace test.
     */
    private static ScanResult recipeCatalog(CommandSourceStack source, Profile profile) {
        Map<String, Long> counts = new TreeMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            Recipe<?> recipe = holder.value();
            ResourceLocation serializer = BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
            ItemStack output = resultItem(source, recipe);
            String haystack = holder.id() + " " + serializer + " " + itemId(output);
            boolean namespaceMatch = holder.id().getNamespace().equals(profile.targetId())
                    || serializer != null && serializer.getNamespace().equals(profile.targetId())
                    || !output.isEmpty() && BuiltInRegistries.ITEM.getKey(output.getItem()).getNamespace().equals(profile.targetId());
            if (namespaceMatch && tokensMatch(haystack, profile.tokens())) {
                counts.put(holder.id().toString(), 1L);
            }
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, true));
    }

    /**
     * Counts recipes per output item, leaves out air (empty or unreadable outputs), and then keeps
     * only items that two or more recipes produce.
     */
    private static ScanResult recipeDuplicates(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            if (!"minecraft:air".equals(output)) {
                counts.merge(output, 1L, Long::sum);
            }
        }
        counts.entrySet().removeIf(entry -> entry.getValue() < 2L);
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Collects every item that some recipe produces, then lists each registered item outside that
     * set, apart from air. inspected is the full item registry size, air included.
     */
    private static ScanResult recipeOrphans(CommandSourceStack source) {
        Set<String> outputs = new HashSet<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            if (!"minecraft:air".equals(output)) {
                outputs.add(output);
            }
        }
        Map<String, Long> orphans = new TreeMap<>();
        for (ResourceLocation id : BuiltInRegistries.ITEM.keySet()) {
            if (!id.equals(ResourceLocation.withDefaultNamespace("air")) && !outputs.contains(id.toString())) {
                orphans.put(id.toString(), 1L);
            }
        }
        return new ScanResult(BuiltInRegistries.ITEM.size(), orphans.size(), top(orphans, true));
    }

    /**
     * The per-recipe set removes repeats, so an item filling eight slots of one recipe adds only
     * 1; each row value is the number of recipes that accept that item.
     */
    private static ScanResult recipeInputFanout(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            Set<String> seen = new HashSet<>();
            for (Ingredient ingredient : holder.value().getIngredients()) {
                for (ItemStack stack : ingredient.getItems()) {
                    if (!stack.isEmpty()) {
                        seen.add(itemId(stack));
                    }
                }
            }
            seen.forEach(id -> counts.merge(id, 1L, Long::sum));
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Each row value is the size of a recipe's ingredient list, keyed by recipe id, so top puts
     * the largest lists first.
     */
    private static ScanResult recipeComplexity(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            counts.put(holder.id().toString(), (long) holder.value().getIngredients().size());
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * String.valueOf makes recipes whose serializer has no registry key group under "null" instead
     * of failing.
     */
    private static ScanResult recipeSerializers(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            ResourceLocation id = BuiltInRegistries.RECIPE_SERIALIZER.getKey(holder.value().getSerializer());
            counts.merge(String.valueOf(id), 1L, Long::sum);
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    private static ScanResult recipeNamespaces(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            counts.merge(holder.id().getNamespace(), 1L, Long::sum);
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * total is the item registry size minus one for air, floored at 1 so the division never hits
     * zero. For example, 450 reachable items out of 1,200 give round(450 × 1000 / 1200) = 375 per
     * mille.
     */
    private static ScanResult recipeCoverage(CommandSourceStack source) {
        Set<String> outputs = new HashSet<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            if (!"minecraft:air".equals(output)) {
                outputs.add(output);
            }
        }
        long total = Math.max(1L, BuiltInRegistries.ITEM.size() - 1L);
        long permille = Math.round(outputs.size() * 1000.0 / total);
        List<Row> rows = List.of(
                new Row("reachable_items", outputs.size()),
                new Row("registered_items", total),
                new Row("coverage_permille", permille));
        // These three rows keep their fixed order and bypass top; inspected carries the registry
        // total and matched the reachable count.
        return new ScanResult(total, outputs.size(), rows);
    }

    /**
     * Finds outputs that recipes of more than one distinct serializer produce. Several recipes
     * sharing a serializer count once, so the row value is the number of different serializers.
     */
    private static ScanResult recipePaths(CommandSourceStack source) {
        Map<String, Set<String>> serializersByOutput = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            if ("minecraft:air".equals(output)) {
                continue;
            }
            ResourceLocation serializer = BuiltInRegistries.RECIPE_SERIALIZER.getKey(holder.value().getSerializer());
            serializersByOutput.computeIfAbsent(output, ignored -> new HashSet<>()).add(String.valueOf(serializer));
        }
        Map<String, Long> counts = new HashMap<>();
        serializersByOutput.forEach((output, serializers) -> {
            if (serializers.size() > 1) {
                counts.put(output, (long) serializers.size());
            }
        });
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * The label joins the recipe id and output id as "recipe -> item", and the value is the output
     * stack count, for example 4 for a recipe yielding four planks.
     */
    private static ScanResult recipeOutputMultiplicity(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            ItemStack output = resultItem(source, holder.value());
            if (!output.isEmpty() && output.getCount() > 1) {
                counts.put(holder.id().toString() + " -> " + itemId(output), (long) output.getCount());
            }
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * getResultItem is called directly, not through resultItem, so that thrown exceptions count as
     * unreadable instead of disappearing into empty outputs. One recipe can raise two counters, so
     * matched is a sum of flags, not a count of recipes.
     */
    private static ScanResult recipeHealth(CommandSourceStack source) {
        long emptyOutputs = 0L;
        long emptyIngredients = 0L;
        long unreadableOutputs = 0L;
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            Recipe<?> recipe = holder.value();
            try {
                if (recipe.getResultItem(source.registryAccess()).isEmpty()) {
                    emptyOutputs++;
                }
            } catch (RuntimeException exception) {
                unreadableOutputs++;
            }
            if (recipe.getIngredients().isEmpty()) {
                emptyIngredients++;
            }
        }
        List<Row> rows = List.of(
                new Row("empty_outputs", emptyOutputs),
                new Row("empty_ingredient_lists", emptyIngredients),
                new Row("unreadable_outputs", unreadableOutputs));
        return new ScanResult(recipes.size(), emptyOutputs + emptyIngredients + unreadableOutputs, rows);
    }

    private static ScanResult lootTables(CommandSourceStack source, Profile profile) {
        // Loot table ids come from the server's reloadable registries and are filtered and listed
        // the same way as the registry catalogs.
        Collection<ResourceLocation> keys = source.getServer().reloadableRegistries().getKeys(Registries.LOOT_TABLE);
        Map<String, Long> rows = new TreeMap<>();
        for (ResourceLocation id : keys) {
            if (matches(id, profile)) {
                rows.put(id.toString(), 1L);
            }
        }
        return new ScanResult(keys.size(), rows.size(), top(rows, true));
    }

    /**
     * Labels use paths relative to kubejs with forward slashes, so labels and the scope split
     * below look the same whatever the platform separator. inspected is always the number of files
     * found, even when some could not be read.
     */
    private static ScanResult kubeScripts(Probe probe) {
        Path root = FMLPaths.GAMEDIR.get().resolve("kubejs").toAbsolutePath().normalize();
        List<Path> files = scriptFiles(root);
        Map<String, Long> rows = new HashMap<>();
        long matched = 0L;
        for (Path file : files) {
            String relative = root.relativize(file).toString().replace('\\', '/');
            // The path-case check never reads file content, so files that are oversized or
            // unreadable are still checked.
            if (probe == Probe.KUBE_PATH_CASE) {
                // Flag paths with upper-case letters or spaces.
                if (!relative.equals(relative.toLowerCase(Locale.ROOT)) || relative.contains(" ")) {
                    rows.put(relative, 1L);
                    matched++;
                }
                continue;
            }
            // A null result means the file is too large or could not be read; it is skipped
            // without a message.
            String content = readScript(file);
            if (content == null) {
                continue;
            }
            switch (probe) {
                case KUBE_SCRIPTS -> {
                    long lines = content.lines().count();
                    // The scope is the first folder, so "server_scripts/a.js" counts under
                    // "server_scripts" and a file directly in kubejs counts under "root"; every
                    // scope yields one "files" row and one "lines" row.
                    String scope = relative.contains("/") ? relative.substring(0, relative.indexOf('/')) : "root";
                    rows.merge(scope + " files", 1L, Long::sum);
                    rows.merge(scope + " lines", lines, Long::sum);
                    matched++;
                }
                case KUBE_EVENTS -> {
                    Matcher matcher = EVENT_PATTERN.matcher(content);
                    long count = 0L;
                    while (matcher.find()) {
                        count++;
                    }
                    if (count > 0L) {
                        rows.put(relative, count);
                        matched += count;
                    }
                }
                // Namespaces are deduplicated within a file, so each row counts the files that
                // mention that namespace, and matched totals the file-namespace pairs.
                case KUBE_NAMESPACES -> {
                    Matcher matcher = NAMESPACE_PATTERN.matcher(content);
                    Set<String> namespaces = new HashSet<>();
                    while (matcher.find()) {
                        namespaces.add(matcher.group(1));
                    }
                    for (String namespace : namespaces) {
                        rows.merge(namespace, 1L, Long::sum);
                        matched++;
                    }
                }
                case KUBE_SECRETS -> {
                    Matcher matcher = SECRET_PATTERN.matcher(content);
                    long count = 0L;
                    while (matcher.find()) {
                        count++;
                    }
                    if (count > 0L) {
                        rows.put(relative, count);
                        matched += count;
                    }
                }
                // KUBE_PATH_CASE has already continued above, and scan sends no other constant
                // here, so this branch does nothing.
                default -> {
                }
            }
        }
        return new ScanResult(files.size(), matched, top(rows, false));
    }

    /**
     * Walks at most four levels below kubejs, keeps .js, .ts and .json files in any letter case,
     * and sorts by path string so the cap keeps the same files on every run. A missing folder or a
     * traversal error, including an UncheckedIOException thrown from the stream, yields an empty
     * list.
     */
    private static List<Path> scriptFiles(Path root) {
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (var stream = Files.walk(root, 4)) {
            return stream.filter(Files::isRegularFile)
                    .filter(path -> {
                        String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                        return name.endsWith(".js") || name.endsWith(".ts") || name.endsWith(".json");
                    })
                    .sorted(Comparator.comparing(Path::toString))
                    .limit(MAX_SCRIPT_FILES)
                    .toList();
        } catch (IOException | UncheckedIOException exception) {
            return List.of();
        }
    }

    /**
     * The size is checked before reading, so oversized files are never loaded. A failed read, such
     * as bytes that are not valid UTF-8, which readString reports as an IOException, also returns
     * null.
     */
    private static String readScript(Path file) {
        try {
            if (Files.size(file) > MAX_SCRIPT_BYTES) {
                return null;
            }
            return Files.readString(file, StandardCharsets.UTF_8);
        } catch (IOException exception) {
            return null;
        }
    }

    /**
     * A recipe whose result cannot be computed becomes EMPTY; itemId then renders it as
     * minecraft:air, which the output-based probes skip.
     */
    private static ItemStack resultItem(CommandSourceStack source, Recipe<?> recipe) {
        try {
            return recipe.getResultItem(source.registryAccess());
        } catch (RuntimeException exception) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * Empty stacks map to the air id, which is the sentinel that the recipe probes compare
     * against.
     */
    private static String itemId(ItemStack stack) {
        return stack.isEmpty() ? "minecraft:air" : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * The namespace must equal targetId exactly, case-sensitively, and the tokens are then tested
     * on the full id, namespace included. For example, token "ore" matches
     * "minecraft:explorer_pottery_sherd" because "explorer" contains it.
     */
    private static boolean matches(ResourceLocation id, Profile profile) {
        return id != null && id.getNamespace().equals(profile.targetId()) && tokensMatch(id.toString(), profile.tokens());
    }

    /**
     * Matching is a lower-case substring test, and one matching token is enough; an empty list
     * accepts every value.
     */
    private static boolean tokensMatch(String value, List<String> tokens) {
        if (tokens.isEmpty()) {
            return true;
        }
        String normalized = value.toLowerCase(Locale.ROOT);
        return tokens.stream().anyMatch(normalized::contains);
    }

    /**
     * Alphabetic mode sorts by label alone. Otherwise rows sort by descending count, with ties
     * broken by label so the order is stable, and only the first MAX_ROWS are kept.
     */
    private static List<Row> top(Map<String, Long> counts, boolean alphabetic) {
        Comparator<Map.Entry<String, Long>> comparator = alphabetic
                ? Map.Entry.comparingByKey()
                : Map.Entry.<String, Long>comparingByValue().reversed().thenComparing(Map.Entry.comparingByKey());
        return counts.entrySet().stream().sorted(comparator).limit(MAX_ROWS)
                .map(entry -> new Row(entry.getKey(), entry.getValue())).toList();
    }

    /**
     * The summary line always comes first. An empty row list gets one grey "empty" line, and
     * otherwise each row is sent as its own bullet message.
     */
    private static void sendResult(CommandSourceStack source, Profile profile, ScanResult result) {
        source.sendSuccess(() -> prefixed(profile, Component.translatable(
                "command." + profile.modId() + ".summary", result.inspected(), result.matched())), false);
        if (result.rows().isEmpty()) {
            source.sendSuccess(() -> Component.translatable("command." + profile.modId() + ".empty")
                    .withStyle(ChatFormatting.GRAY), false);
            return;
        }
        for (Row row : result.rows()) {
            source.sendSuccess(() -> Component.literal("• " + row.label() + ": " + row.count())
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * The display name prefix is aqua, and the message is copied before it is made white, so the
     * component passed in keeps its own style.
     */
    private static Component prefixed(Profile profile, Component message) {
        return Component.literal("[" + profile.displayName() + "] ").withStyle(ChatFormatting.AQUA)
                .append(message.copy().withStyle(ChatFormatting.WHITE));
    }

    /**
     * The JSON is built by hand. The probe is written as its enum name without escaping, and all
     * profile strings and row labels go through escapeJson; a comma follows every row except the
     * last, so the array stays valid.
     */
    private static String toJson(Profile profile, int radius, ScanResult result) {
        StringBuilder json = new StringBuilder(512);
        json.append("{\n")
                .append("  \"schema\": 1,\n")
                .append("  \"module\": \"").append(escapeJson(profile.modId())).append("\",\n")
                .append("  \"displayName\": \"").append(escapeJson(profile.displayName())).append("\",\n")
                .append("  \"target\": \"").append(escapeJson(profile.targetName())).append("\",\n")
                .append("  \"probe\": \"").append(profile.probe()).append("\",\n")
                .append("  \"radius\": ").append(radius).append(",\n")
                .append("  \"inspected\": ").append(result.inspected()).append(",\n")
                .append("  \"matched\": ").append(result.matched()).append(",\n")
                .append("  \"rows\": [\n");
        for (int index = 0; index < result.rows().size(); index++) {
            Row row = result.rows().get(index);
            json.append("    {\"label\": \"").append(escapeJson(row.label()))
                    .append("\", \"count\": ").append(row.count()).append('}');
            if (index + 1 < result.rows().size()) {
                json.append(',');
            }
            json.append('\n');
        }
        return json.append("  ]\n}\n").toString();
    }

    /**
     * Backslashes are doubled first so that backslashes added by the later replacements are not
     * doubled again; for example, a"b becomes a\"b.
     */
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"").replace("\r", "\\r").replace("\n", "\\n");
    }
}
