// Stand-in for Minecraft's Language: the en_us translations that the stand-in server loads from each
// mod's assets/<namespace>/lang/en_us.json.
package net.minecraft.locale;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public class Language {
    private static final Map<String, String> TRANSLATIONS = new HashMap<>();

    public static void load(Reader json) {
        TRANSLATIONS.putAll(new Gson().fromJson(json, new TypeToken<Map<String, String>>() { }.getType()));
    }

    public static String getOrDefault(String key) {
        return TRANSLATIONS.getOrDefault(key, key);
    }
}
