// Stand-in for Brigadier's CommandDispatcher: holds the registered command trees and parses typed
// input against them, one word a node.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final List<ArgumentBuilder<S, ?>> roots = new ArrayList<>();

    public void register(LiteralArgumentBuilder<S> command) {
        roots.add(command);
    }

    /** Walks the first word to a registered literal and each further word to a child, then runs that node's command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        Map<String, Object> arguments = new HashMap<>();
        List<ArgumentBuilder<S, ?>> options = roots;
        ArgumentBuilder<S, ?> node = null;
        for (String word : input.strip().split("\\s+")) {
            CommandSyntaxException error = new CommandSyntaxException("Incorrect argument for command, found " + word);
            node = null;
            for (ArgumentBuilder<S, ?> option : options) {
                try {
                    arguments.put(option.name, option.parse(word));
                    node = option;
                    break;
                } catch (CommandSyntaxException e) {
                    error = e;
                }
            }
            if (node == null) throw error;
            options = node.children;
        }
        if (node.command == null) throw new CommandSyntaxException("Unknown or incomplete command");
        return node.command.run(new CommandContext<>(arguments));
    }
}
