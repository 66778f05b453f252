// Stand-in for the Minecraft dedicated server with NeoForge: it constructs the @Mod classes that each
// META-INF/neoforge.mods.toml on the class path declares, builds a world from the game dir's world.txt,
// posts RegisterCommandsEvent and runs the command lines read from standard input.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class Main {
    private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
    private static final ResourceLocation AIR = ResourceLocation.withDefaultNamespace("air");
    private static final Vec3 SPAWN = new Vec3(0, 64, 0);

    public static void main(String[] args) throws Exception {
        run(Path.of("").toAbsolutePath(), new InputStreamReader(System.in, StandardCharsets.UTF_8),
                new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8));
    }

    /**
     * Runs the server in the game dir: a line starting with "/" is typed by the player (permission
     * level 0, or 4 when world.txt holds "op"), any other line at the console (permission level 4).
     * Every message is printed as a line.
     */
    public static void run(Path gameDir, Reader input, PrintStream output) throws Exception {
        FMLPaths.setGameDir(gameDir);
        BuiltInRegistries.BLOCK.clear();
        BuiltInRegistries.ITEM.clear();
        BuiltInRegistries.FLUID.clear();
        BuiltInRegistries.RECIPE_SERIALIZER.clear();
        BuiltInRegistries.BLOCK.register(AIR, new Block());
        BuiltInRegistries.ITEM.register(AIR, new Item());
        loadMods(Thread.currentThread().getContextClassLoader());
        MinecraftServer server = new MinecraftServer();
        int playerLevel = 0;
        Path world = gameDir.resolve("world.txt");
        if (Files.exists(world)) {
            for (String line : Files.readAllLines(world, StandardCharsets.UTF_8)) {
                if (line.strip().equals("op")) {
                    playerLevel = 4;
                } else {
                    build(server, line.strip());
                }
            }
        }
        CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        BufferedReader lines = new BufferedReader(input);
        for (String line = lines.readLine(); line != null; line = lines.readLine()) {
            if (line.isBlank()) {
                continue;
            }
            boolean player = line.startsWith("/");
            CommandSourceStack source = new CommandSourceStack(server, player ? server.getPlayer() : null, SPAWN,
                    player ? playerLevel : 4, output::println);
            // Only syntax errors are reported; Minecraft also reports any other exception as a
            // failed command.
            try {
                dispatcher.execute(player ? line.substring(1) : line, source);
            } catch (CommandSyntaxException exception) {
                output.println(exception.getMessage());
            }
        }
    }

    private static void loadMods(ClassLoader loader) throws Exception {
        Enumeration<URL> tomls = loader.getResources(MODS_TOML);
        while (tomls.hasMoreElements()) {
            String url = tomls.nextElement().toString();
            String root = url.substring(0, url.length() - MODS_TOML.length());
            if (root.startsWith("jar:")) {
                try (FileSystem jar = FileSystems.newFileSystem(Path.of(URI.create(root.substring(4, root.length() - 2))))) {
                    loadRoot(jar.getPath("/"), loader);
                }
            } else {
                loadRoot(Path.of(URI.create(root)), loader);
            }
        }
    }

    /** Constructs the @Mod classes of one folder or jar whose ids its mods.toml declares, and loads its translations. */
    private static void loadRoot(Path root, ClassLoader loader) throws Exception {
        Set<String> modIds = new HashSet<>();
        Matcher matcher = MOD_ID.matcher(Files.readString(root.resolve(MODS_TOML), StandardCharsets.UTF_8));
        while (matcher.find()) {
            modIds.add(matcher.group(1));
        }
        List<String> entries;
        try (Stream<Path> files = Files.walk(root)) {
            entries = files.filter(Files::isRegularFile).map(file -> root.relativize(file).toString().replace('\\', '/')).toList();
        }
        for (String entry : entries) {
            if (LANG_FILE.matcher(entry).matches()) {
                try (Reader json = Files.newBufferedReader(root.resolve(entry), StandardCharsets.UTF_8)) {
                    Language.load(json);
                }
            } else if (entry.endsWith(".class")) {
                Class<?> type = Class.forName(entry.substring(0, entry.length() - 6).replace('/', '.'), false, loader);
                Mod mod = type.getAnnotation(Mod.class);
                if (mod != null && modIds.contains(mod.value())) {
                    // Only a no-argument constructor is tried; NeoForge can also pass the mod
                    // event bus and container.
                    type.getConstructor().newInstance();
                }
            }
        }
    }

    /** Reads one line of world.txt; the README lists the entries. */
    private static void build(MinecraftServer server, String line) {
        if (line.isEmpty() || line.startsWith("#")) {
            return;
        }
        String[] words = line.split("\\s+");
        switch (words[0]) {
            case "item" -> item(words[1]);
            case "block" -> block(words[1]);
            case "fluid" -> BuiltInRegistries.FLUID.register(ResourceLocation.parse(words[1]), new Fluid());
            case "place" -> server.overworld().setBlock(
                    new BlockPos(Integer.parseInt(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3])),
                    block(words[4]), words.length > 5 && words[5].equals("entity"));
            case "slot" -> server.getPlayer().getInventory().setItem(Integer.parseInt(words[1]),
                    new ItemStack(item(words[2]), Integer.parseInt(words[3])));
            case "recipe" -> server.getRecipeManager().add(new RecipeHolder<>(ResourceLocation.parse(words[1]), new WorldRecipe(
                    BuiltInRegistries.RECIPE_SERIALIZER.register(ResourceLocation.parse(words[2]), new RecipeSerializer()),
                    ResourceLocation.parse(words[3]), Integer.parseInt(words[4]),
                    Arrays.stream(words, 5, words.length).map(Main::ingredient).toList())));
            case "loot_table" -> server.reloadableRegistries().add(Registries.LOOT_TABLE, ResourceLocation.parse(words[1]));
            default -> throw new IllegalArgumentException("world.txt: unknown entry: " + line);
        }
    }

    private static Item item(String id) {
        return BuiltInRegistries.ITEM.register(ResourceLocation.parse(id), new Item());
    }

    private static Block block(String id) {
        return BuiltInRegistries.BLOCK.register(ResourceLocation.parse(id), new Block());
    }

    /** One item id, or several joined by "|"; the items are registered. */
    private static Ingredient ingredient(String ids) {
        return new Ingredient(Arrays.stream(ids.split("\\|")).map(id -> new ItemStack(item(id), 1)).toArray(ItemStack[]::new));
    }

    /** A recipe of world.txt; its result is looked up when asked for, and an unregistered one throws. */
    private record WorldRecipe(RecipeSerializer serializer, ResourceLocation result, int count, List<Ingredient> ingredients)
            implements Recipe<Object> {
        @Override
        public RecipeSerializer getSerializer() {
            return serializer;
        }

        @Override
        public ItemStack getResultItem(RegistryAccess registries) {
            if (count == 0 || result.equals(AIR)) {
                return ItemStack.EMPTY;
            }
            Item item = BuiltInRegistries.ITEM.get(result);
            if (item == null) {
                throw new IllegalStateException("Unregistered result item: " + result);
            }
            return new ItemStack(item, count);
        }

        @Override
        public List<Ingredient> getIngredients() {
            return ingredients;
        }
    }
}
