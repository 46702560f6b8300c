// Stand-in for Fabric Loader's launcher: boots the real Mixin runtime with the mods' mixin configs, then
// starts the game client stand-in and the mods through a class loader that applies the mixins.
package net.fabricmc.loader.launch;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import net.fabricmc.loader.api.FabricLoader;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;
import org.spongepowered.asm.service.MixinService;

public final class Launcher {
    /** The classes the game loader defines itself; the rest comes from its parent. */
    private static final String[] GAME_PACKAGES = {"net.minecraft.", "zendalor.my_mod_id.", "net.fabricmc.fabric.", "com.mojang.brigadier."};
    private static IMixinTransformer transformer;

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Runs one game session on standard input and output, with fresh game and mod classes. */
    public static synchronized void start() throws Exception {
        if (transformer == null) {
            MixinBootstrap.init();
            FabricLoader.getInstance().getMixinConfigs().forEach(Mixins::addConfiguration);
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = ((LauncherMixinService) MixinService.getService()).createTransformer();
        }
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        ClassLoader game = new GameClassLoader(Launcher.class.getClassLoader());
        Thread.currentThread().setContextClassLoader(game);
        try {
            Object client = game.loadClass("net.minecraft.class_310").getConstructor().newInstance();
            client.getClass().getMethod("run").invoke(client);
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }

    /** The class file bytes of a class (a.b.C or a/b/C) as the parent class loader holds them. */
    static byte[] classBytes(String name) throws ClassNotFoundException, IOException {
        try (InputStream in = Launcher.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            if (in == null) throw new ClassNotFoundException(name);
            return in.readAllBytes();
        }
    }

    private static final class GameClassLoader extends ClassLoader {
        GameClassLoader(ClassLoader parent) {
            super(parent);
        }

        @Override
        protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
            boolean own = false;
            for (String prefix : GAME_PACKAGES) own |= name.startsWith(prefix);
            if (!own) return super.loadClass(name, resolve);
            synchronized (getClassLoadingLock(name)) {
                Class<?> loaded = findLoadedClass(name);
                if (loaded == null) {
                    byte[] bytes;
                    try {
                        bytes = transformer.transformClassBytes(name, name, classBytes(name));
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                    loaded = defineClass(name, bytes, 0, bytes.length);
                }
                if (resolve) resolveClass(loaded);
                return loaded;
            }
        }
    }
}
