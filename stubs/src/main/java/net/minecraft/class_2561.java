// Stand-in for Minecraft 1.20.1's Text (intermediary class_2561): literal or translatable chat text,
// translated from the loaded mods' assets/<mod id>/lang/en_us.json.
package net.minecraft;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;

public class class_2561 {
    private static Map<String, String> language;
    private final String text;
    /** Null for literal text. */
    private final Object[] args;

    private class_2561(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static class_2561 method_43470(String text) {
        return new class_2561(text, null);
    }

    public static class_2561 method_43471(String key) {
        return new class_2561(key, new Object[0]);
    }

    public static class_2561 method_43469(String key, Object... args) {
        return new class_2561(key, args);
    }

    /** What the player sees: an unknown key shows as the key itself. */
    public String getString() {
        return args == null ? text : String.format(language().getOrDefault(text, text), args);
    }

    private static synchronized Map<String, String> language() {
        if (language == null) {
            language = new HashMap<>();
            for (ModContainer mod : FabricLoader.getInstance().getAllMods()) {
                // Only en_us.json is read, whatever language is chosen, and each key is resolved
                // once for the session; Minecraft loads the selected language over an en_us
                // fallback.
                try (InputStream in = class_2561.class.getClassLoader().getResourceAsStream("assets/" + mod.getMetadata().getId() + "/lang/en_us.json")) {
                    if (in != null) {
                        JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().entrySet()
                            .forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
                    }
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
            }
        }
        return language;
    }
}
