// Stand-in for Brigadier's CommandDispatcher: holds registered command trees and runs typed command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.ArgumentBuilder;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> roots = new LinkedHashMap<>();

    /** Adds a command tree; a tree whose root literal is already known is merged into the known one. */
    public void register(LiteralArgumentBuilder<S> command) {
        // Returns nothing, whereas Brigadier's register returns the built LiteralCommandNode.
        LiteralArgumentBuilder<S> known = roots.putIfAbsent(command.getLiteral(), command);
        if (known != null) {
            merge(known, command);
        }
    }

    private void merge(ArgumentBuilder<S, ?> into, ArgumentBuilder<S, ?> from) {
        if (from.getCommand() != null) {
            into.executes(from.getCommand());
        }
        for (ArgumentBuilder<S, ?> child : from.getArguments()) {
            ArgumentBuilder<S, ?> same = null;
            for (ArgumentBuilder<S, ?> existing : into.getArguments()) {
                // Children merge only when both class and name match, whereas Brigadier's addChild
                // merges any child with the same name.
                if (existing.getClass() == child.getClass() && existing.getName().equals(child.getName())) {
                    same = existing;
                }
            }
            if (same != null) {
                merge(same, child);
            } else {
                into.then(child);
            }
        }
    }

    /**
     * The node reached by following the names in {@code path} from the roots, or null; used by the example to show the
     * command's node.
     */
    public ArgumentBuilder<S, ?> findNode(java.util.Collection<String> path) {
        ArgumentBuilder<S, ?> found = null;
        List<? extends ArgumentBuilder<S, ?>> level = List.copyOf(roots.values());
        for (String name : path) {
            found = null;
            for (ArgumentBuilder<S, ?> node : level) {
                if (node.getName().equals(name)) {
                    found = node;
                }
            }
            if (found == null) {
                return null;
            }
            level = found.getArguments();
        }
        return found;
    }

    /** Parses {@code input} (without a leading slash) through the registered trees and runs the matched command. */
    public int execute(String input, S source) throws CommandSyntaxException {
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new LinkedHashMap<>();
        List<? extends ArgumentBuilder<S, ?>> level = List.copyOf(roots.values());
        Command<S> command = null;
        // Any run of whitespace separates words here, including leading and trailing runs, whereas
        // Brigadier expects exactly one space between arguments.
        reader.skipWhitespace();
        while (reader.canRead()) {
            ArgumentBuilder<S, ?> node = match(level, reader, source, arguments);
            command = node.getCommand();
            level = node.getArguments();
            reader.skipWhitespace();
        }
        if (command == null) {
            throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        }
        return command.run(new CommandContext<>(source, arguments));
    }

    private ArgumentBuilder<S, ?> match(List<? extends ArgumentBuilder<S, ?>> level, StringReader reader, S source,
                                        Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        String word = reader.readUnquotedString();
        for (ArgumentBuilder<S, ?> node : level) {
            if (node instanceof LiteralArgumentBuilder<?> literal && literal.getLiteral().equals(word)
                    && node.getRequirement().test(source)) {
                return node;
            }
        }
        CommandSyntaxException failure = null;
        // The first argument node that parses wins, whereas Brigadier parses every candidate and
        // keeps the best result.
        for (ArgumentBuilder<S, ?> node : level) {
            if (node instanceof RequiredArgumentBuilder<?, ?> argument && node.getRequirement().test(source)) {
                reader.setCursor(start);
                try {
                    Object value = argument.getType().parse(reader);
                    if (!reader.canRead() || Character.isWhitespace(reader.peek())) {
                        arguments.put(argument.getName(), value);
                        return node;
                    }
                    failure = new CommandSyntaxException("Expected whitespace to end one argument at position "
                            + reader.getCursor());
                } catch (CommandSyntaxException e) {
                    failure = e;
                }
            }
        }
        throw failure != null ? failure
                : new CommandSyntaxException("Incorrect argument for command at position " + start + ": " + word);
    }
}
