/*
 * Provides a family of read-only diagnostic chat commands, one per Profile, that each run a single
 * Probe over the world, the player's inventory, the built-in registries, the loaded recipes and
 * loot tables, or the script files under the game directory's kubejs folder. The command tree
 * built in root routes "scan" and "export" to scan, which dispatches on the profile's probe and
 * returns a ScanResult. Every probe funnels its tallies through a label-to-count map and top, so
 * output is capped at a few rows. scanAndSend prints the result to chat, while export serialises
 * the same result to a JSON report under the config directory.
 */
package com.minovia.wave2.discoverytracker;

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
 * Stateless holder of static helpers; every piece of per-command state arrives through the Profile
 * captured by the command lambdas.
 */
final class ProbeEngine {
  /**
   * Used when "scan" or "export" is typed without a radius argument.
   */
  private static final int DEFAULT_RADIUS = 16;
  /**
   * Upper bound enforced by the Brigadier integer argument, whose lower bound is 4, so probes
   * never see a radius outside 4..32.
   */
  private static final int MAX_RADIUS = 32;
  /**
   * Cap on rows returned by top, so chat and report stay short even when matched is far larger
   * than the rows listed.
   */
  private static final int MAX_ROWS = 12;
  /**
   * Only the first thousand script paths in sorted order are examined.
   */
  private static final int MAX_SCRIPT_FILES = 1_000;
  /**
   * Files larger than this many bytes are skipped by readScript instead of being read into memory.
   */
  private static final long MAX_SCRIPT_BYTES = 1_000_000L;

  /**
   * Counts calls shaped like a capitalised identifier ending in "Events", a dot, a member name and
   * an opening parenthesis, e.g. ServerEvents.recipes(.
   */
  private static final Pattern EVENT_PATTERN =
      Pattern.compile("\\b[A-Z][A-Za-z]+Events\\.[A-Za-z_][A-Za-z0-9_]*\\s*\\(");
  /**
   * Captures the namespace part of a quoted "namespace:path" literal in single or double quotes;
   * group 1 holds the namespace.
   */
  private static final Pattern NAMESPACE_PATTERN =
      Pattern.compile("[\\\"']([a-z0-9_.-]+):[a-z0-9_./-]+[\\\"']");
  /**
   * Case-insensitively finds a credential-like keyword followed by ":" or "="; only the number of
   * hits is kept, never the matched text.
   */
  private static final Pattern SECRET_PATTERN =
      Pattern.compile("(?i)\\b(api[_-]?key|access[_-]?token|auth[_-]?token|password|secret)\\b\\s*[:=]");

  private ProbeEngine() {}

  /**
   * Selects which scan a profile runs; scan has one branch per constant, and because that switch
   * expression has no default, a new constant will not compile until it gets a branch there.
   */
  enum Probe {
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
   * Configuration for one command family: modId names the root literal and translation keys,
   * targetId is the namespace probes filter on, and tokenCsv holds optional comma-separated
   * substring filters.
   */
  record Profile(String modId, String displayName, String targetId, String targetName,
      Probe probe, String tokenCsv, String pitch) {
    /**
     * Splits the CSV, trims and lowercases each piece and drops blanks, so " Ore, ,INGOT " yields
     * [ore, ingot]; a null or blank CSV yields an empty list, which tokensMatch treats as matching
     * everything.
     */
    List<String> tokens() {
      if (tokenCsv == null || tokenCsv.isBlank()) {
        return List.of();
      }
      return Stream.of(tokenCsv.split(","))
          .map(value -> value.trim().toLowerCase(Locale.ROOT))
          .filter(value -> !value.isBlank())
          .toList();
    }
  }

  /**
   * One output line: a label and its tally.
   */
  record Row(String label, long count) {}

  /**
   * inspected is how many things the probe looked at, matched is a probe-specific total that can
   * exceed the number of rows, and rows are the lines actually shown.
   */
  record ScanResult(long inspected, long matched, List<Row> rows) {}

  /**
   * Installs the whole command tree for one profile; calling it for several profiles gives each
   * its own root literal.
   */
  static void register(CommandDispatcher<CommandSourceStack> dispatcher, Profile profile) {
    dispatcher.register(root(profile));
  }

  /**
   * Bare "/<modId>" shows help, "about" is open to everyone, "scan" runs the probe and prints it,
   * and "export" additionally requires gamemaster permission because it writes a file.
   */
  private static LiteralArgumentBuilder<CommandSourceStack> root(Profile profile) {
    return Commands.literal(profile.modId())
        .executes(context -> help(context.getSource(), profile))
        .then(Commands.literal("about")
            .executes(context -> about(context.getSource(), profile)))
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

  /**
   * Returns 1 so Brigadier counts the command as successful.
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
   * A null result means the probe already sent its own failure message, so nothing is printed and
   * 0 signals failure. Otherwise the return is matched clamped into int range but never below 1,
   * so a scan with zero matches still counts as successful.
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
   * Runs the same probe as scan but writes JSON to config/telemetry-nexus/reports/<modId>.json,
   * replacing any earlier report for that profile.
   */
  private static int export(CommandSourceStack source, Profile profile, int radius) {
    ScanResult result = scan(source, profile, radius);
    if (result == null) {
      return 0;
    }
    Path directory = FMLPaths.CONFIGDIR.get()
        .resolve("telemetry-nexus")
        .resolve("reports")
        .toAbsolutePath()
        .normalize();
    // Normalising before the startsWith check means a modId such as "../x" resolves to
    // telemetry-nexus/x.json, which falls outside the reports directory and is rejected before any
    // file is written.
    Path output = directory.resolve(profile.modId() + ".json").normalize();
    if (!output.startsWith(directory)) {
      source.sendFailure(prefixed(profile,
          Component.translatable("command." + profile.modId() + ".export_failed", "invalid path")));
      return 0;
    }
    try {
      // Creating the directory tree first lets the very first export succeed on a fresh install;
      // any IOException from here on is reported by its simple class name.
      Files.createDirectories(directory);
      Files.writeString(output, toJson(profile, radius, result), StandardCharsets.UTF_8);
      source.sendSuccess(() -> prefixed(profile,
          Component.translatable("command." + profile.modId() + ".exported", output.toString())),
          false);
      return 1;
    } catch (IOException exception) {
      source.sendFailure(prefixed(profile,
          Component.translatable("command." + profile.modId() + ".export_failed",
              exception.getClass().getSimpleName())));
      return 0;
    }
  }

  /**
   * The radius matters only to the two nearby-block probes; every other probe ignores it, though
   * export still records it. inventoryItems is the only branch that can return null.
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
   * Scans a square of (2r+1)² columns around the caller. The vertical half-height is radius/2
   * clamped to 4..8 (radius 4 gives 4, radius 10 gives 5, radius 16 gives 8), then clipped to the
   * level's build limits. With radius 16 that is 33×33 columns of up to 17 blocks, at most 18,513
   * block states.
   */
  private static ScanResult nearbyBlocks(CommandSourceStack source, Profile profile,
      int radius, boolean blockEntitiesOnly) {
    ServerLevel level = source.getLevel();
    BlockPos center = BlockPos.containing(source.getPosition());
    int vertical = Math.min(8, Math.max(4, radius / 2));
    int minY = Math.max(level.getMinBuildHeight(), center.getY() - vertical);
    int maxY = Math.min(level.getMaxBuildHeight() - 1, center.getY() + vertical);
    Map<String, Long> counts = new HashMap<>();
    long inspected = 0;
    long matched = 0;
    BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
    for (int x = center.getX() - radius; x <= center.getX() + radius; x++) {
      for (int z = center.getZ() - radius; z <= center.getZ() + radius; z++) {
        cursor.set(x, center.getY(), z);
        // Columns in chunks that are not loaded are skipped, so the scan never forces chunk
        // loading, and those blocks do not count toward inspected.
        if (!level.hasChunk(SectionPos.blockToSectionCoord(x), SectionPos.blockToSectionCoord(z))) {
          continue;
        }
        for (int y = minY; y <= maxY; y++) {
          cursor.set(x, y, z);
          BlockState state = level.getBlockState(cursor);
          inspected++;
          ResourceLocation id = BuiltInRegistries.BLOCK.getKey(state.getBlock());
          // In block-entity mode every block still counts as inspected, but only ids in the target
          // namespace that also have a block entity at that position are tallied.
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
   * Needs a player as the command source; a console or command block gets the player_only failure
   * and a null result.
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
      // inspected counts occupied slots, while matched and the rows sum item counts, so stacks of
      // 64 and 10 of the same item give inspected 2, matched 74 and one row of 74.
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
   * Lists registered item ids in the target namespace alphabetically, each with count 1; inspected
   * is the full registry size. The block and fluid variants below follow the same pattern.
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

  private static ScanResult registryBlocks(Profile profile) {
    Map<String, Long> rows = new TreeMap<>();
    for (ResourceLocation id : BuiltInRegistries.BLOCK.keySet()) {
      if (matches(id, profile)) {
        rows.put(id.toString(), 1L);
      }
    }
    return new ScanResult(BuiltInRegistries.BLOCK.size(), rows.size(), top(rows, true));
  }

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
   * Takes a snapshot list of the server's current recipes so each probe iterates a fixed
   * collection and can report its size as inspected.
   */
  private static List<RecipeHolder<?>> recipes(CommandSourceStack source) {
    return List.copyOf(source.getServer().getRecipeManager().getRecipes());
  }

  /**
   * A recipe qualifies when the target namespace owns its id, its serializer or its output item,
   * and any token appears in the combined string of recipe id, serializer id and output id.
   * Because && binds tighter than ||, the null check guards only the serializer clause.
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
          || !output.isEmpty() && BuiltInRegistries.ITEM.getKey(output.getItem())
              .getNamespace().equals(profile.targetId());
      if (namespaceMatch && tokensMatch(haystack, profile.tokens())) {
        counts.put(holder.id().toString(), 1L);
      }
    }
    return new ScanResult(recipes.size(), counts.size(), top(counts, true));
  }

  /**
   * Tallies recipes per output item and keeps items made by two or more recipes. Empty or
   * unreadable outputs become "minecraft:air" and are excluded.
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
    counts.entrySet().removeIf(entry -> entry.getValue() < 2);
    return new ScanResult(recipes.size(), counts.size(), top(counts, false));
  }

  /**
   * Lists registered items that no recipe produces, ignoring air. inspected is the whole item
   * registry, air included.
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
   * For each item, counts how many recipes accept it in at least one ingredient. The per-recipe
   * set means an item listed in three slots of one recipe adds only 1. matched is the number of
   * distinct items seen.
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
   * Records each recipe's ingredient-list size; top then shows the recipes with the most
   * ingredients, ties ordered by id.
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
   * String.valueOf turns a serializer missing from the registry into the label "null", so such
   * recipes are grouped together instead of throwing.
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

  /**
   * Tallies recipes by the namespace of their recipe id.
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
   * Reports what share of registered items, air excluded, some recipe produces. The max guards
   * against dividing by zero; 800 reachable items out of 1,000 give 800 permille. The three rows
   * are built directly and are not sorted or truncated.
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
    long permille = Math.round(outputs.size() * 1_000D / total);
    List<Row> rows = List.of(
        new Row("reachable_items", outputs.size()),
        new Row("registered_items", total),
        new Row("coverage_permille", permille));
    return new ScanResult(total, outputs.size(), rows);
  }

  /**
   * Finds items that more than one recipe serializer can produce; an item made by both a shaped
   * crafting and a smelting serializer gets 2, while two shaped recipes for the same item give 1
   * and are dropped.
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
      serializersByOutput.computeIfAbsent(output, ignored -> new HashSet<>())
          .add(String.valueOf(serializer));
    }
    Map<String, Long> counts = new HashMap<>();
    serializersByOutput.forEach((itemKey, serializers) -> {
      if (serializers.size() > 1) {
        counts.put(itemKey, (long) serializers.size());
      }
    });
    return new ScanResult(recipes.size(), counts.size(), top(counts, false));
  }

  /**
   * Lists recipes whose result stack holds more than one item, labelled "recipeId -> itemId" with
   * the stack size as the count.
   */
  private static ScanResult recipeOutputMultiplicity(CommandSourceStack source) {
    Map<String, Long> counts = new HashMap<>();
    List<RecipeHolder<?>> recipes = recipes(source);
    for (RecipeHolder<?> holder : recipes) {
      ItemStack output = resultItem(source, holder.value());
      if (!output.isEmpty() && output.getCount() > 1) {
        counts.put(holder.id() + " -> " + itemId(output), (long) output.getCount());
      }
    }
    return new ScanResult(recipes.size(), counts.size(), top(counts, false));
  }

  /**
   * Calls getResultItem directly instead of resultItem so that a throwing recipe is counted as
   * unreadable, not as empty. Each recipe lands in at most one of those two output counters, but
   * it can also count toward empty ingredients, so matched is a number of problems rather than a
   * number of recipes.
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
    return new ScanResult(recipes.size(), emptyOutputs + emptyIngredients + unreadableOutputs, rows);
  }

  /**
   * Loot table ids come from the server's reloadable registries and are filtered by namespace and
   * tokens like the catalog probes.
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
   * Handles all five script probes over the same file list; inspected is always the number of
   * listed files, including any that later fail to read.
   */
  private static ScanResult kubeScripts(Probe probe) {
    Path root = FMLPaths.GAMEDIR.get().resolve("kubejs").toAbsolutePath().normalize();
    List<Path> files = scriptFiles(root);
    Map<String, Long> rows = new HashMap<>();
    long matched = 0;
    for (Path file : files) {
      // Backslashes are converted so relative paths and the first-segment split below look the
      // same on every platform.
      String relative = root.relativize(file).toString().replace('\\', '/');
      // The path-case probe looks only at names, flagging any path with upper-case letters or
      // spaces, and never opens the file.
      if (probe == Probe.KUBE_PATH_CASE) {
        if (!relative.equals(relative.toLowerCase(Locale.ROOT)) || relative.contains(" ")) {
          rows.put(relative, 1L);
          matched++;
        }
        continue;
      }
      String content = readScript(file);
      // Oversized, unreadable or non-UTF-8 files are skipped for content probes.
      if (content == null) {
        continue;
      }
      switch (probe) {
        case KUBE_SCRIPTS -> {
          long lines = content.lines().count();
          // Groups by the first path segment, so server_scripts/a/b.js adds to "server_scripts
          // files" and "server_scripts lines", while a file directly under kubejs goes to "root".
          // matched counts the files read.
          String scope = relative.contains("/") ? relative.substring(0, relative.indexOf('/')) : "root";
          rows.merge(scope + " files", 1L, Long::sum);
          rows.merge(scope + " lines", lines, Long::sum);
          matched++;
        }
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
        case KUBE_NAMESPACES -> {
          Matcher matcher = NAMESPACE_PATTERN.matcher(content);
          // Namespaces are de-duplicated per file, so each row counts the files mentioning that
          // namespace and matched counts file–namespace pairs.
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
          long count = 0;
          while (matcher.find()) {
            count++;
          }
          if (count > 0) {
            rows.put(relative, count);
            matched += count;
          }
        }
        // Needed because this switch statement is not exhaustive; the path-case probe has already
        // continued above.
        default -> {}
      }
    }
    return new ScanResult(files.size(), matched, top(rows, false));
  }

  /**
   * Walks at most four directory levels below the root and keeps .js, .ts and .json files, matched
   * case-insensitively. Sorting by path before limiting keeps the same thousand files from run to
   * run. A missing root or any walk error yields an empty list, which just reports zero files.
   */
  private static List<Path> scriptFiles(Path root) {
    if (!Files.isDirectory(root)) {
      return List.of();
    }
    try (Stream<Path> stream = Files.walk(root, 4)) {
      return stream
          .filter(Files::isRegularFile)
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
   * A file over the size limit, one that cannot be read, or one with malformed UTF-8 all map to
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
   * Any runtime failure while computing a recipe's result becomes an empty stack, so callers see
   * it as air and skip it.
   */
  private static ItemStack resultItem(CommandSourceStack source, Recipe<?> recipe) {
    try {
      return recipe.getResultItem(source.registryAccess());
    } catch (RuntimeException exception) {
      return ItemStack.EMPTY;
    }
  }

  /**
   * Empty stacks map to "minecraft:air", the sentinel the recipe probes compare against.
   */
  private static String itemId(ItemStack stack) {
    return stack.isEmpty() ? "minecraft:air"
        : BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
  }

  /**
   * The namespace must equal targetId exactly; the tokens are then tested against the full
   * "namespace:path" string.
   */
  private static boolean matches(ResourceLocation id, Profile profile) {
    return id != null && id.getNamespace().equals(profile.targetId())
        && tokensMatch(id.toString(), profile.tokens());
  }

  /**
   * The value is lowercased and the tokens already are, so matching is a case-insensitive
   * substring test where any one token suffices; tokens "ore" and "ingot" both accept
   * "mymod:copper_ingot" through the second token.
   */
  private static boolean tokensMatch(String value, List<String> tokens) {
    if (tokens.isEmpty()) {
      return true;
    }
    String normalized = value.toLowerCase(Locale.ROOT);
    return tokens.stream().anyMatch(normalized::contains);
  }

  /**
   * Alphabetic mode sorts by label; otherwise it sorts by count, highest first, with ties broken
   * by label, so equal counts always list in the same order. Either way at most MAX_ROWS rows are
   * kept.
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
   * Always sends the inspected/matched summary first, then either the translated "empty" line or
   * one grey line per row. Messages are built lazily through suppliers and are not broadcast to
   * other operators.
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
   * Styles a copy of the message, so the component passed in keeps its own style.
   */
  private static Component prefixed(Profile profile, Component message) {
    return Component.literal("[" + profile.displayName() + "] ")
        .withStyle(ChatFormatting.AQUA)
        .append(message.copy().withStyle(ChatFormatting.WHITE));
  }

  /**
   * Builds the report by hand. String fields go through escapeJson, the probe is written as its
   * enum constant name, and a comma follows every row except the last so the array stays valid
   * JSON.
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
   * The backslash is replaced first; doing it later would double the backslashes that the quote
   * and newline escapes add.
   */
  private static String escapeJson(String value) {
    return value.replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\r", "\\r")
        .replace("\n", "\\n");
  }
}
