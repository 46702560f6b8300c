// Stand-in for Fabric Loader's FabricLoader: the loaded mods are the fabric.mod.json files on the
// class path plus the built-in minecraft; entry points load through the game's class loader.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private final List<Mod> mods = new ArrayList<>();

    private FabricLoader() {
        // Only minecraft is added as a built-in mod, with a fixed version. Fabric Loader also
        // lists itself and java, and it reads the real game version.
        mods.add(new Mod(JsonParser.parseString("{\"id\":\"minecraft\",\"name\":\"Minecraft\",\"version\":\"1.20.1\"}").getAsJsonObject()));
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(new Mod(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public boolean isModLoaded(String id) {
        return getModContainer(id).isPresent();
    }

    public Optional<ModContainer> getModContainer(String id) {
        return getAllMods().stream().filter(mod -> mod.getMetadata().getId().equals(id)).findFirst();
    }

    public Collection<ModContainer> getAllMods() {
        return List.copyOf(mods);
    }

    /** Each mod's entry points under key, created through the current thread's (the game's) class loader. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (Mod mod : mods) {
            JsonObject all = mod.json.getAsJsonObject("entrypoints");
            // Each entry point here must be a plain class-name string. Fabric Loader also accepts
            // objects with an adapter and a value, and member references.
            for (String name : strings(all == null ? null : all.get(key))) {
                try {
                    entrypoints.add(type.cast(Class.forName(name, true, Thread.currentThread().getContextClassLoader()).getConstructor().newInstance()));
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException("Cannot create entry point " + name, e);
                }
            }
        }
        return entrypoints;
    }

    /** The mixin configs the mods name, for the launcher. */
    public List<String> getMixinConfigs() {
        List<String> configs = new ArrayList<>();
        mods.forEach(mod -> configs.addAll(strings(mod.json.get("mixins"))));
        return configs;
    }

    private static List<String> strings(JsonElement array) {
        List<String> strings = new ArrayList<>();
        if (array != null) array.getAsJsonArray().forEach(element -> strings.add(element.getAsString()));
        return strings;
    }

    private record Mod(JsonObject json) implements ModContainer, ModMetadata {
        public ModMetadata getMetadata() {
            return this;
        }

        public String getId() {
            return json.get("id").getAsString();
        }

        public String getName() {
            return json.get("name").getAsString();
        }

        public Version getVersion() {
            return () -> json.get("version").getAsString();
        }
    }
}
