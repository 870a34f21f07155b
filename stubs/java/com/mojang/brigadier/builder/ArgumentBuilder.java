// Stand-in for Brigadier's ArgumentBuilder: one node of a command tree with its children, requirement and action.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<ArgumentBuilder<S, ?>> arguments = new ArrayList<>();
    private Command<S> command;
    /**
     * Always true, because this stub has no requires(), which Brigadier uses to set it.
     */
    private Predicate<S> requirement = source -> true;

    protected abstract T getThis();

    /** The literal text or argument name that identifies this node among its siblings. */
    public abstract String getName();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument);
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public List<ArgumentBuilder<S, ?>> getArguments() {
        return arguments;
    }

    public Command<S> getCommand() {
        return command;
    }

    public Predicate<S> getRequirement() {
        return requirement;
    }
}
