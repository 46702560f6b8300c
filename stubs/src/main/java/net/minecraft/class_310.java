// Stand-in for Minecraft 1.20.1's game client (intermediary class_310). In place of a window it runs a
// typed game session: one action a line on standard input, what the game would show on standard output.
package net.minecraft;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

public class class_310 {
    private static class_310 instance;
    public class_746 field_1724;
    public class_638 field_1687;
    public class_437 field_1755;
    /**
     * Fixed at 60 and changed only by the fps action, unlike Minecraft, which reports the number
     * of frames it actually rendered.
     */
    private int fps = 60;
    private CommandDispatcher<FabricClientCommandSource> dispatcher;

    /** Becomes the running client, then runs the mods' main entry points and then their client ones. */
    public class_310() {
        instance = this;
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
    }

    public static class_310 method_1551() {
        return instance;
    }

    public int method_47599() {
        return fps;
    }

    /**
     * True whenever the game menu is open, even with no world joined; Minecraft reports paused
     * only in singleplayer with a screen that pauses the game.
     */
    public boolean method_1493() {
        return field_1755 instanceof class_433;
    }

    /** Reads actions until quit or the end of input. */
    public void run() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
            String[] words = line.strip().split("\\s+");
            try {
                switch (words[0]) {
                    case "join" -> join(new class_2960(words.length > 1 ? words[1] : "minecraft:overworld"));
                    case "fps" -> fps = Integer.parseInt(words[1]);
                    case "move" -> field_1724.velocity = new class_243(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                    case "tick" -> {
                        for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) tick();
                    }
                    case "esc" -> setScreen(field_1755 == null ? new class_433() : null);
                    case "click" -> click(line.strip().substring("click".length()).strip());
                    default -> {
                        if (words[0].startsWith("/")) command(line.strip().substring(1));
                        else if (!words[0].isEmpty()) System.out.println("Unknown action: " + line);
                    }
                }
            } catch (RuntimeException e) {
                System.out.println("Cannot " + line.strip() + ": " + e);
            }
        }
    }

    /** Enters a world with the player at 0, 64, 0 and builds the client command dispatcher. */
    private void join(class_2960 dimension) {
        field_1687 = new class_638(dimension);
        field_1724 = new class_746();
        dispatcher = new CommandDispatcher<>();
        // A plain Object stands where Fabric API passes the command registry access, so a command
        // builder that uses that argument gets nothing usable here.
        ClientCommandRegistrationCallback.EVENT.invoker().register(dispatcher, new Object());
        System.out.println("Joined " + dimension + " at 0, 64, 0");
    }

    private void tick() {
        if (field_1687 != null) {
            field_1687.time++;
            field_1724.x += field_1724.velocity.x;
            field_1724.y += field_1724.velocity.y;
            field_1724.z += field_1724.velocity.z;
        }
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
    }

    public void setScreen(class_437 screen) {
        field_1755 = screen;
        if (screen == null) {
            System.out.println("Screen closed");
            return;
        }
        // Always 854 by 480, whereas Minecraft passes the scaled size of the current window.
        screen.init(this, 854, 480);
        System.out.println("Screen: " + screen.title.getString());
        screen.buttons.forEach(button -> System.out.println("  " + button));
    }

    private void click(String label) {
        for (class_4185 button : field_1755.buttons) {
            if (button.label.getString().equals(label)) {
                button.press();
                return;
            }
        }
        System.out.println("No button: " + label);
    }

    private void command(String input) {
        try {
            dispatcher.execute(input, new FabricClientCommandSource() {
            });
        } catch (CommandSyntaxException e) {
            field_1724.method_7353(class_2561.method_43470(e.getMessage()), false);
        }
    }
}
