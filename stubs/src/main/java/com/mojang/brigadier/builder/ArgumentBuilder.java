// Stand-in for Brigadier's ArgumentBuilder: a command tree node with its children and its command.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    public final String name;
    public final List<ArgumentBuilder<S, ?>> children = new ArrayList<>();
    public Command<S> command;

    protected ArgumentBuilder(String name) {
        this.name = name;
    }

    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument);
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    /** The value this node takes from one typed word; throws when the word does not fit it. */
    public abstract Object parse(String word) throws CommandSyntaxException;

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }
}
