// Stand-in for Brigadier's CommandDispatcher: the command tree, and parsing and running a line.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final CommandNode<S> root = new CommandNode<>("", null, s -> true, null);

    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public CommandNode<S> getRoot() {
        return root;
    }

    // Walks the tree word by word: a literal child the source may use wins, else the first argument child
    // that parses. Nodes whose requirement fails are invisible, as if they did not exist.
    public int execute(String input, S source) throws CommandSyntaxException {
        // Brigadier parses every matching branch and keeps the best result, but here the first
        // branch that parses is final, and there are no redirects, forks or suggestions.
        StringReader reader = new StringReader(input);
        Map<String, Object> arguments = new HashMap<>();
        CommandNode<S> node = root;
        while (reader.canRead()) {
            if (node != root) {
                if (reader.peek() != ' ') throw new CommandSyntaxException("Expected whitespace to end one argument", input, reader.getCursor());
                reader.skip();
                if (!reader.canRead()) break;
            }
            int start = reader.getCursor();
            int wordEnd = input.indexOf(' ', start);
            String word = input.substring(start, wordEnd < 0 ? input.length() : wordEnd);
            CommandNode<S> next = null;
            CommandSyntaxException argumentError = null;
            for (CommandNode<S> child : node.getChildren()) {
                if (child.isLiteral() && child.getName().equals(word) && child.canUse(source)) {
                    reader.setCursor(start + word.length());
                    next = child;
                    break;
                }
            }
            // This loop is reached even when the word names a literal the source may not use,
            // whereas Brigadier then tries no argument child at all.
            for (CommandNode<S> child : node.getChildren()) {
                if (next != null) break;
                if (child.isLiteral() || !child.canUse(source)) continue;
                try {
                    Object value = child.getType().parse(reader);
                    if (reader.canRead() && reader.peek() != ' ') {
                        throw new CommandSyntaxException("Expected whitespace to end one argument", input, reader.getCursor());
                    }
                    arguments.put(child.getName(), value);
                    next = child;
                } catch (CommandSyntaxException e) {
                    argumentError = e.getInput() != null ? e : new CommandSyntaxException(e.getRawMessage(), input, reader.getCursor());
                    reader.setCursor(start);
                }
            }
            if (next == null) {
                if (argumentError != null) throw argumentError;
                throw new CommandSyntaxException(node == root ? "Unknown command" : "Incorrect argument for command", input, start + word.length());
            }
            node = next;
        }
        if (node == root || node.getCommand() == null) {
            throw new CommandSyntaxException("Unknown or incomplete command", input, reader.getCursor());
        }
        return node.getCommand().run(new CommandContext<>(source, input, arguments));
    }
}
