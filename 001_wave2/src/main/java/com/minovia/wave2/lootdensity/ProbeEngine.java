/*
 * Registers a Brigadier command tree named after the profile's mod id, whose scan and export
 * subcommands run one configured probe and either print the result in chat or write it as a JSON
 * report. The Profile record selects the probe, the namespace to match and optional filter tokens.
 * scan dispatches on the probe to a block, inventory, registry, recipe, loot table or script
 * counter, and each returns a ScanResult of inspected count, matched count and at most twelve
 * rows. sendResult and toJson both consume that result. Nothing is cached between calls; every run
 * rebuilds its counts from the live level, registries, recipe manager or kubejs folder.
 */
package com.minovia.wave2.lootdensity;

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
import java.util.stream.Stream;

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

/**
 * Holder of static command logic only; the private constructor blocks instances.
 */
final class ProbeEngine {
    /**
     * Radius used when scan or export is run without an argument; the command argument itself
     * accepts 4 up to MAX_RADIUS.
     */
    private static final int DEFAULT_RADIUS = 16;
    private static final int MAX_RADIUS = 32;
    /**
     * Upper bound on rows returned by top, so both chat output and the JSON report stay short.
     */
    private static final int MAX_ROWS = 12;
    /**
     * Caps applied to the kubejs walk: at most this many files, and files larger than
     * MAX_SCRIPT_BYTES are skipped unread.
     */
    private static final int MAX_SCRIPT_FILES = 1_000;
    private static final long MAX_SCRIPT_BYTES = 1_000_000L;
    /**
     * Matches a capitalised identifier ending in "Events", a dot, a member name and an opening
     * parenthesis, so each call site such as ServerEvents.recipes( counts once.
     */
    private static final Pattern EVENT_PATTERN = Pattern.compile(
            "\\b[A-Z][A-Za-z]+Events\\.[A-Za-z_][A-Za-z0-9_]*\\s*\\(");
    /**
     * Captures the part before the colon of a quoted namespaced id; for "minecraft:stone", group 1
     * is minecraft.
     */
    private static final Pattern NAMESPACE_PATTERN = Pattern.compile(
            "[\\\"']([a-z0-9_.-]+):[a-z0-9_./-]+[\\\"']");
    /**
     * Case-insensitive key words followed by a colon or equals sign; it is used only to count hits
     * per file.
     */
    private static final Pattern SECRET_PATTERN = Pattern.compile(
            "(?i)\\b(api[_-]?key|access[_-]?token|auth[_-]?token|password|secret)\\b\\s*[:=]");

    private ProbeEngine() {
    }

    /**
     * Chooses the branch taken in scan; all KUBE_ constants share kubeScripts, which switches on
     * the constant again.
     */
    enum Probe {
        NEARBY_BLOCKS, NEARBY_BLOCK_ENTITIES, INVENTORY_ITEMS, CATALOG_ITEMS,
        CATALOG_BLOCKS, CATALOG_FLUIDS, RECIPE_CATALOG, RECIPE_DUPLICATES,
        RECIPE_ORPHANS, RECIPE_INPUT_FANOUT, RECIPE_COMPLEXITY, RECIPE_SERIALIZERS,
        RECIPE_NAMESPACES, RECIPE_COVERAGE, RECIPE_PATHS, RECIPE_OUTPUT_MULTIPLICITY,
        RECIPE_HEALTH, LOOT_TABLES, KUBE_SCRIPTS, KUBE_EVENTS, KUBE_NAMESPACES,
        KUBE_PATH_CASE, KUBE_SECRETS
    }

    /**
     * modId names the command root, prefixes every translation key and names the export file;
     * targetId is the exact namespace compared in matches; targetName is only written to the JSON
     * report.
     */
    record Profile(String modId, String displayName, String targetId, String targetName,
                   Probe probe, String tokenCsv, String pitch) {
        /**
         * Splits tokenCsv on commas, trims and lowercases each part and drops blanks; " Ore,
         * ,INGOT" gives [ore, ingot]. A null or blank value gives an empty list, which tokensMatch
         * treats as matching everything.
         */
        List<String> tokens() {
            if (tokenCsv == null || tokenCsv.isBlank()) {
                return List.of();
            }
            return Stream.of(tokenCsv.split(","))
                    .map(value -> value.trim().toLowerCase(Locale.ROOT))
                    .filter(value -> !value.isBlank()).toList();
        }
    }

    record Row(String label, long count) {}
    /**
     * inspected is what the probe looked at, matched is the probe's own hit total, and rows holds
     * the displayed top entries.
     */
    record ScanResult(long inspected, long matched, List<Row> rows) {}

    /**
     * Entry point; the whole command tree is built once from the given profile, which every
     * handler captures.
     */
    static void register(CommandDispatcher<CommandSourceStack> dispatcher, Profile profile) {
        dispatcher.register(root(profile));
    }

    /**
     * The bare literal shows help, scan is open to every source, and export requires gamemaster
     * permission. Because Brigadier enforces the 4..MAX_RADIUS range on radius, the handlers never
     * clamp it themselves.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> root(Profile profile) {
        return Commands.literal(profile.modId())
                .executes(context -> help(context.getSource(), profile))
                .then(Commands.literal("about")
                        .executes(context -> about(context.getSource(), profile)))
                .then(Commands.literal("scan")
                        .executes(context -> scanAndSend(
                                context.getSource(), profile, DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, MAX_RADIUS))
                                .executes(context -> scanAndSend(
                                        context.getSource(), profile,
                                        IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.literal("export")
                        .requires(source -> source.hasPermission(Commands.LEVEL_GAMEMASTERS))
                        .executes(context -> export(context.getSource(), profile, DEFAULT_RADIUS))
                        .then(Commands.argument("radius", IntegerArgumentType.integer(4, MAX_RADIUS))
                                .executes(context -> export(
                                        context.getSource(), profile,
                                        IntegerArgumentType.getInteger(context, "radius")))));
    }

    /**
     * Both help and about only send a translatable message and report success with 1.
     */
    private static int help(CommandSourceStack source, Profile profile) {
        source.sendSuccess(() -> prefixed(profile,
                Component.translatable("command." + profile.modId() + ".help")), false);
        return 1;
    }

    private static int about(CommandSourceStack source, Profile profile) {
        source.sendSuccess(() -> prefixed(profile,
                Component.translatable("command." + profile.modId() + ".about")), false);
        return 1;
    }

    /**
     * A null scan means the probe already sent its own failure, so 0 is returned. Otherwise the
     * command result is matched, clamped to the int range and raised to at least 1, so a scan with
     * zero matches still counts as success; 3_000_000_000 matches becomes Integer.MAX_VALUE.
     */
    private static int scanAndSend(CommandSourceStack source, Profile profile, int radius) {
        ScanResult result = scan(source, profile, radius);
        if (result == null) {
            return 0;
        }
        sendResult(source, profile, result);
        return Math.max(1, (int) Math.min(Integer.MAX_VALUE, result.matched()));
    }

    /**
     * Runs the same scan as scanAndSend, but writes the result to disk instead of chat.
     */
    private static int export(CommandSourceStack source, Profile profile, int radius) {
        ScanResult result = scan(source, profile, radius);
        if (result == null) {
            return 0;
        }
        // Made absolute and normalized so the startsWith check below compares like with like.
        Path directory = FMLPaths.CONFIGDIR.get().resolve("telemetry-nexus")
                .resolve("reports").toAbsolutePath().normalize();
        // A modId containing ".." or separators could normalize to a path outside the directory,
        // which is what the following check rejects.
        Path output = directory.resolve(profile.modId() + ".json").normalize();
        // Refuse to write outside the reports directory
        if (!output.startsWith(directory)) {
            source.sendFailure(prefixed(profile, Component.translatable(
                    "command." + profile.modId() + ".export_failed", "invalid path")));
            return 0;
        }
        try {
            // Created on every export so the first write works on a fresh config folder.
            Files.createDirectories(directory);
            // Files.writeString with default options creates or truncates the file, so each export
            // replaces the previous report for this mod id.
            Files.writeString(output, toJson(profile, radius, result), StandardCharsets.UTF_8);
            source.sendSuccess(() -> prefixed(profile, Component.translatable(
                    "command." + profile.modId() + ".exported", output.toString())), false);
            return 1;
        } catch (IOException exception) {
            source.sendFailure(prefixed(profile, Component.translatable(
                    "command." + profile.modId() + ".export_failed",
                    exception.getClass().getSimpleName())));
            return 0;
        }
    }

    /**
     * The switch expression covers every Probe constant without a default, so adding a constant
     * requires a new case here. Only the nearby block probes read radius; the others ignore it,
     * although export still records it.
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
            case KUBE_SCRIPTS, KUBE_EVENTS, KUBE_NAMESPACES, KUBE_PATH_CASE, KUBE_SECRETS ->
                    kubeScripts(profile.probe());
        };
    }

    /**
     * Visits a square of (2r+1)² columns around the source position; blockEntitiesOnly adds a
     * block entity check on top of the namespace and token match.
     */
    private static ScanResult nearbyBlocks(
            CommandSourceStack source, Profile profile, int radius, boolean blockEntitiesOnly) {
        ServerLevel level = source.getLevel();
        BlockPos center = BlockPos.containing(source.getPosition());
        // Vertical reach is half the radius, clamped to 4..8 blocks
        int vertical = Math.min(8, Math.max(4, radius / 2));
        int minY = Math.max(level.getMinBuildHeight(), center.getY() - vertical);
        // The max build height is exclusive, hence the minus one.
        int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + vertical);
        Map<String, Long> counts = new HashMap<>();
        long inspected = 0;
        long matched = 0;
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
            for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
                cursor.set(x, center.getY(), z);
                // Columns in unloaded chunks are skipped whole, so no chunk is loaded by the scan
                // and inspected counts only positions actually read.
                if (!level.hasChunk(SectionPos.blockToSectionCoord(x),
                        SectionPos.blockToSectionCoord(z))) {
                    continue;
                }
                for (int y = minY; y <= maxY; y++) {
                    cursor.set(x, y, z);
                    BlockState state = level.getBlockState(cursor);
                    inspected++;
                    ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
                    // The cheap id match runs first, so getBlockEntity is only called for blocks
                    // already in the target namespace.
                    if (!matches(id, profile)
                            || (blockEntitiesOnly && level.getBlockEntity(cursor) == null)) {
                        continue;
                    }
                    matched++;
                    // Rows are keyed by block id and later ordered by count.
                    counts.merge(id.toString(), 1L, Long::sum);
                }
            }
        }
        return new ScanResult(inspected, matched, top(counts, false));
    }

    /**
     * A source without a player, such as the console, gets the player_only message and a null
     * result, which makes the command return 0.
     */
    private static ScanResult inventoryItems(CommandSourceStack source, Profile profile) {
        ServerPlayer player = source.getPlayer();
        if (player == null) {
            source.sendFailure(prefixed(profile,
                    Component.translatable("command." + profile.modId() + ".player_only")));
            return null;
        }
        Map<String, Long> counts = new HashMap<>();
        long inspected = 0;
        long matched = 0;
        for (int slot = 0; slot < player.getInventory().getContainerSize(); slot++) {
            ItemStack stack = player.getInventory().getItem(slot);
            if (stack.isEmpty()) {
                continue;
            }
            // inspected counts occupied slots while matched sums item counts, so two full slots of
            // 64 give inspected 2 and matched 128.
            inspected++;
            ResourceLocation id = BuiltInRegistries.ITEM.getKey(stack.getItem());
            if (!matches(id, profile)) {
                continue;
            }
            matched += stack.getCount();
            counts.merge(id.toString(), (long) stack.getCount(), Long::sum);
        }
        return new ScanResult(inspected, matched, top(counts, false));
    }

    /**
     * Every matching registry id gets a single entry of 1; inspected is the whole registry size,
     * and the alphabetic top shows the first twelve ids.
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
     * Same shape as registryItems, over the block registry.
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
     * Same shape as registryItems, over the fluid registry.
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
     * Every recipe probe iterates over this list, and List.copyOf gives a fixed snapshot whose
     * size matches what was iterated.
     */
    private static List<RecipeHolder<?>> recipes(CommandSourceStack source) {
        return List.copyOf(source.getServer().getRecipeManager().getRecipes());
    }

    /**
     * A recipe qualifies when its id, its serializer or its output item lies in targetId. The
     * tokens are then tested against the joined string of those three ids, so the token "smelt"
     * can match through a minecraft:smelting serializer.
     */
    private static ScanResult recipeCatalog(CommandSourceStack source, Profile profile) {
        Map<String, Long> counts = new TreeMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            Recipe<?> recipe = holder.value();
            ResourceLocation serializer =
                    BuiltInRegistries.RECIPE_SERIALIZER.getKey(recipe.getSerializer());
            ItemStack output = resultItem(source, recipe);
            // An empty output appears here as minecraft:air and a null serializer as the text
            // null, so building the string never fails.
            String haystack = holder.id() + " " + serializer + " " + itemId(output);
            boolean namespaceMatch = holder.id().getNamespace().equals(profile.targetId())
                    || (serializer != null && serializer.getNamespace().equals(profile.targetId()))
                    || (!output.isEmpty() && BuiltInRegistries.ITEM.getKey(output.getItem())
                            .getNamespace().equals(profile.targetId()));
            if (namespaceMatch && tokensMatch(haystack, profile.tokens())) {
                counts.put(holder.id().toString(), 1L);
            }
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, true));
    }

    /**
     * Counts recipes per output item and keeps only outputs with two or more; three recipes
     * yielding minecraft:stick give the row stick: 3. matched is the number of such outputs, not
     * the number of recipes.
     */
    private static ScanResult recipeDuplicates(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            // The minecraft:air id from itemId marks empty or unreadable outputs, which are left
            // out.
            if (!"minecraft:air".equals(output)) {
                counts.merge(output, 1L, Long::sum);
            }
        }
        counts.entrySet().removeIf(entry -> entry.getValue() < 2L);
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Lists registered items that no recipe produces, skipping air. inspected is the full registry
     * size, air included.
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
            if (!id.equals(ResourceLocation.withDefaultNamespace("air"))
                    && !outputs.contains(id.toString())) {
                orphans.put(id.toString(), 1L);
            }
        }
        return new ScanResult(BuiltInRegistries.ITEM.size(), orphans.size(), top(orphans, true));
    }

    /**
     * For each item, counts how many recipes accept it in any ingredient alternative. The
     * per-recipe set means an item that fills eight slots of one recipe adds only 1.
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
     * Records each recipe's ingredient list size, so the top rows are the recipes with the longest
     * lists; recipe ids are unique, so put never overwrites.
     */
    private static ScanResult recipeComplexity(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            counts.put(holder.id().toString(), (long) holder.value().getIngredients().size());
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    private static ScanResult recipeSerializers(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            ResourceLocation id = BuiltInRegistries.RECIPE_SERIALIZER.getKey(
                    holder.value().getSerializer());
            // String.valueOf turns a missing serializer key into the label null instead of failing
            // on toString.
            counts.merge(String.valueOf(id), 1L, Long::sum);
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Groups recipes by the namespace of the recipe id only, not of its output.
     */
    private static ScanResult recipeNamespaces(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            counts.merge(holder.id().getNamespace(), 1L, Long::sum);
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Share of items that some recipe produces, in thousandths. The registry size minus one leaves
     * out air, and Math.max keeps the divisor at least 1; 800 outputs among 1,201 items gives
     * round(800,000 / 1,200) = 667.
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
        long total = Math.max(1, BuiltInRegistries.ITEM.size() - 1L);
        long permille = Math.round(outputs.size() * 1_000.0 / total);
        List<Row> rows = List.of(
                new Row("reachable_items", outputs.size()),
                new Row("registered_items", total),
                new Row("coverage_permille", permille));
        // inspected here is the item total rather than the recipe count, and the three rows keep
        // their fixed order without going through top.
        return new ScanResult(total, outputs.size(), rows);
    }

    /**
     * Maps each output item to the set of serializers that can produce it and keeps items with
     * more than one. Iron made by both smelting and blasting gives 2, while several crafting
     * recipes for the same item still count as one serializer.
     */
    private static ScanResult recipePaths(CommandSourceStack source) {
        Map<String, Set<String>> serializersByOutput = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            String output = itemId(resultItem(source, holder.value()));
            if ("minecraft:air".equals(output)) {
                continue;
            }
            ResourceLocation serializer =
                    BuiltInRegistries.RECIPE_SERIALIZER.getKey(holder.value().getSerializer());
            serializersByOutput.computeIfAbsent(output, ignored -> new HashSet<>())
                    .add(String.valueOf(serializer));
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
     * Keeps recipes yielding more than one item per craft, labelled "recipe id -> item id" and
     * valued with the stack count.
     */
    private static ScanResult recipeOutputMultiplicity(CommandSourceStack source) {
        Map<String, Long> counts = new HashMap<>();
        List<RecipeHolder<?>> recipes = recipes(source);
        for (RecipeHolder<?> holder : recipes) {
            ItemStack output = resultItem(source, holder.value());
            if (!output.isEmpty() && output.getCount() > 1) {
                counts.put(holder.id().toString() + " -> " + itemId(output),
                        (long) output.getCount());
            }
        }
        return new ScanResult(recipes.size(), counts.size(), top(counts, false));
    }

    /**
     * Calls getResultItem directly instead of resultItem, so a throwing recipe is counted as
     * unreadable and not folded into the empty outputs. A recipe can appear in two categories at
     * once, so matched is a sum of hits, not of distinct recipes.
     */
    private static ScanResult recipeHealth(CommandSourceStack source) {
        long emptyOutputs = 0;
        long emptyIngredients = 0;
        long unreadableOutputs = 0;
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
        return new ScanResult(recipes.size(),
                emptyOutputs + emptyIngredients + unreadableOutputs, rows);
    }

    /**
     * Reads loot table ids from the server's reloadable registries and keeps those in the target
     * namespace, sorted alphabetically.
     */
    private static ScanResult lootTables(CommandSourceStack source, Profile profile) {
        Collection<ResourceLocation> keys = source.getServer().reloadableRegistries()
                .getKeys(Registries.LOOT_TABLE);
        Map<String, Long> rows = new TreeMap<>();
        for (ResourceLocation id : keys) {
            if (matches(id, profile)) {
                rows.put(id.toString(), 1L);
            }
        }
        return new ScanResult(keys.size(), rows.size(), top(rows, true));
    }

    /**
     * Works on the kubejs folder under the game directory. inspected is the number of listed
     * files, including those later skipped as oversized or unreadable.
     */
    private static ScanResult kubeScripts(Probe probe) {
        Path root = FMLPaths.GAMEDIR.get().resolve("kubejs").toAbsolutePath().normalize();
        List<Path> files = scriptFiles(root);
        Map<String, Long> rows = new HashMap<>();
        long matched = 0;
        for (Path file : files) {
            // Backslashes become forward slashes, so labels and the scope split below behave the
            // same on every platform.
            String relative = root.relativize(file).toString().replace('\\', '/');
            // The path case probe never opens the file; it flags paths with upper-case letters or
            // spaces, such as server_scripts/My Recipes.js.
            if (probe == Probe.KUBE_PATH_CASE) {
                if (!relative.equals(relative.toLowerCase(Locale.ROOT))
                        || relative.contains(" ")) {
                    rows.put(relative, 1L);
                    matched++;
                }
                continue;
            }
            // A null means the file was too large or unreadable; it is skipped without a row.
            String content = readScript(file);
            if (content == null) {
                continue;
            }
            switch (probe) {
                case KUBE_SCRIPTS -> {
                    long lines = content.lines().count();
                    // Scope is the first path segment, so server_scripts/a/b.js counts under
                    // server_scripts, and files directly in kubejs count under root. matched
                    // counts files.
                    String scope = relative.contains("/")
                            ? relative.substring(0, relative.indexOf('/')) : "root";
                    rows.merge(scope + " files", 1L, Long::sum);
                    rows.merge(scope + " lines", lines, Long::sum);
                    matched++;
                }
                // Each file with at least one call site becomes a row with its hit count, and
                // matched totals all hits.
                case KUBE_EVENTS -> {
                    Matcher matcher = EVENT_PATTERN.matcher(content);
                    long count = 0;
                    while (matcher.find()) {
                        count++;
                    }
                    if (count > 0) {
                        rows.put(relative, count);
                        matched += count;
                    }
                }
                // Namespaces are de-duplicated per file, so a row value is the number of files
                // that mention it. A file naming minecraft twice and create once adds 1 to each
                // and 2 to matched.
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
                    // Only counts matches per file; the matched text is never reported
                    Matcher matcher = SECRET_PATTERN.matcher(content);
                    long count = 0;
                    while (matcher.find()) {
                        count++;
                    }
                    if (count > 0) {
                        rows.put(relative, count);
                        matched += count;
                    }
                }
                default -> {
                }
            }
        }
        return new ScanResult(files.size(), matched, top(rows, false));
    }

    /**
     * A missing folder gives an empty list. The walk reaches four levels below kubejs and keeps
     * .js, .ts and .json files, with the extension compared case-insensitively. Sorting by path
     * before the limit makes the same thousand files survive on every run.
     */
    private static List<Path> scriptFiles(Path root) {
        if (!Files.isDirectory(root)) {
            return List.of();
        }
        try (Stream<Path> stream = Files.walk(root, 4)) {
            return stream.filter(Files::isRegularFile)
                    .filter(path -> {
                        String name = path.getFileName().toString()
                                .toLowerCase(Locale.ROOT);
                        return name.endsWith(".js") || name.endsWith(".ts")
                                || name.endsWith(".json");
                    })
                    .sorted(Comparator.comparing(Path::toString))
                    .limit(MAX_SCRIPT_FILES)
                    .toList();
        } catch (IOException | UncheckedIOException exception) {
            return List.of();
        }
    }

    /**
     * Returns null for files over MAX_SCRIPT_BYTES and for any read error, which includes text
     * that is not valid UTF-8.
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
     * A recipe whose output lookup throws is treated as having an empty output, so the callers see
     * it as minecraft:air.
     */
    private static ItemStack resultItem(CommandSourceStack source, Recipe<?> recipe) {
        try {
            return recipe.getResultItem(source.registryAccess());
        } catch (RuntimeException exception) {
            return ItemStack.EMPTY;
        }
    }

    /**
     * The minecraft:air string serves as the empty marker that the recipe probes compare against.
     */
    private static String itemId(ItemStack stack) {
        return stack.isEmpty() ? "minecraft:air"
                : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
    }

    /**
     * The namespace must equal targetId exactly and case-sensitively before the tokens are tested
     * against the full id, namespace included.
     */
    private static boolean matches(ResourceLocation id, Profile profile) {
        if (id == null || !id.getNamespace().equals(profile.targetId())) {
            return false;
        }
        return tokensMatch(id.toString(), profile.tokens());
    }

    /**
     * Any one token found as a substring is enough. The tokens are already lowercase from
     * Profile.tokens, so only the value is lowered; create:large_cogwheel matches [cog, gear].
     */
    private static boolean tokensMatch(String value, List<String> tokens) {
        if (tokens.isEmpty()) {
            return true;
        }
        String normalized = value.toLowerCase(Locale.ROOT);
        return tokens.stream().anyMatch(normalized::contains);
    }

    /**
     * Sorts alphabetically by label, or by count from highest to lowest with ties broken by label,
     * then keeps MAX_ROWS entries. {a=3, b=5, c=3} gives b:5, a:3, c:3.
     */
    private static List<Row> top(Map<String, Long> counts, boolean alphabetic) {
        Comparator<Map.Entry<String, Long>> comparator = alphabetic
                ? Map.Entry.comparingByKey()
                : Map.Entry.<String, Long>comparingByValue().reversed()
                        .thenComparing(Map.Entry.comparingByKey());
        return counts.entrySet().stream()
                .sorted(comparator)
                .limit(MAX_ROWS)
                .map(entry -> new Row(entry.getKey(), entry.getValue()))
                .toList();
    }

    /**
     * Sends a summary with inspected and matched, then either the translated empty notice or one
     * gray bullet per row. The false flag keeps these lines from being broadcast to other
     * operators.
     */
    private static void sendResult(
            CommandSourceStack source, Profile profile, ScanResult result) {
        source.sendSuccess(() -> prefixed(profile,
                Component.translatable("command." + profile.modId() + ".summary",
                        result.inspected(), result.matched())), false);
        if (result.rows().isEmpty()) {
            source.sendSuccess(() -> Component.translatable(
                    "command." + profile.modId() + ".empty")
                    .withStyle(ChatFormatting.GRAY), false);
            return;
        }
        for (Row row : result.rows()) {
            source.sendSuccess(() -> Component.literal(
                    "• " + row.label() + ": " + row.count())
                    .withStyle(ChatFormatting.GRAY), false);
        }
    }

    /**
     * The message is copied before restyling, so the component passed in keeps its own style.
     */
    private static Component prefixed(Profile profile, Component message) {
        return Component.literal("[" + profile.displayName() + "] ")
                .withStyle(ChatFormatting.AQUA)
                .append(message.copy().withStyle(ChatFormatting.WHITE));
    }

    /**
     * Builds the report by hand; every free-text field goes through escapeJson, the probe is
     * written as its enum name, and a comma goes only between rows so the array stays valid JSON.
     */
    private static String toJson(Profile profile, int radius, ScanResult result) {
        StringBuilder json = new StringBuilder(512)
                .append("{\n")
                .append("  \"schema\": 1,\n")
                .append("  \"module\": \"").append(escapeJson(profile.modId())).append("\",\n")
                .append("  \"displayName\": \"")
                .append(escapeJson(profile.displayName())).append("\",\n")
                .append("  \"target\": \"")
                .append(escapeJson(profile.targetName())).append("\",\n")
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
     * Backslashes are doubled first, so the escapes added afterwards are not doubled again; a"b
     * becomes a\"b.
     */
    private static String escapeJson(String value) {
        return value.replace("\\", "\\\\").replace("\"", "\\\"")
                .replace("\r", "\\r").replace("\n", "\\n");
    }
}
