// Stand-in for Brigadier's CommandDispatcher: holds the command tree, parses typed input against
// it and runs the command of the node where the input ends.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommandDispatcher<S> {
    private static final String UNKNOWN = "Unknown or incomplete command";
    private final CommandNode<S> root = new CommandNode<>("", null, null);

    /** Same-named literals merge with what is registered already (see CommandNode.addChild). */
    public CommandNode<S> register(LiteralArgumentBuilder<S> command) {
        CommandNode<S> node = command.build();
        root.addChild(node);
        return root.getChild(node.getName());
    }

    public CommandNode<S> getRoot() { return root; }

    /**
     * Parses input (no leading slash) and runs the matched command, returning its result.
     * Input that names no command, stops early or has a bad argument throws, and the message
     * points at the furthest place parsing reached.
     */
    public int execute(String input, S source) throws CommandSyntaxException {
        input = input.strip();
        Map<String, Object> arguments = new HashMap<>();
        CommandSyntaxException[] deepest = {null};
        Command<S> command = parse(root, input, 0, arguments, deepest);
        if (command == null) throw deepest[0];
        return command.run(new CommandContext<>(source, arguments));
    }

    private Command<S> parse(CommandNode<S> node, String input, int start, Map<String, Object> arguments,
                             CommandSyntaxException[] deepest) {
        int space = input.indexOf(' ', start);
        String word = input.substring(start, space < 0 ? input.length() : space);
        // As in Brigadier, a literal that matches the word hides the argument siblings.
        CommandNode<S> literal = node.getChild(word);
        List<CommandNode<S>> candidates = literal != null && literal.isLiteral() ? List.of(literal)
                : node.getChildren().stream().filter(child -> !child.isLiteral()).toList();
        for (CommandNode<S> child : candidates) {
            StringReader reader = new StringReader(input, start);
            try {
                Object value = child.isLiteral() ? word : child.getType().parse(reader);
                int end = child.isLiteral() ? start + word.length() : reader.getCursor();
                if (end < input.length() && input.charAt(end) != ' ') {
                    throw new CommandSyntaxException(UNKNOWN, input, end); // e.g. "quoted"junk
                }
                if (!child.isLiteral()) arguments.put(child.getName(), value);
                if (end == input.length() && child.getCommand() != null) return child.getCommand();
                if (end == input.length()) throw new CommandSyntaxException(UNKNOWN, input, end);
                Command<S> command = parse(child, input, end + 1, arguments, deepest);
                if (command != null) return command;
            } catch (CommandSyntaxException e) {
                note(deepest, e);
            }
            if (!child.isLiteral()) arguments.remove(child.getName()); // this branch failed
        }
        note(deepest, new CommandSyntaxException(UNKNOWN, input, start));
        return null;
    }

    // The error that got furthest into the input is the one worth showing.
    private static void note(CommandSyntaxException[] deepest, CommandSyntaxException e) {
        if (deepest[0] == null || e.getCursor() > deepest[0].getCursor()) deepest[0] = e;
    }
}
