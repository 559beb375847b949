// Stand-in for Brigadier's CommandDispatcher: parses and runs typed command lines.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.context.CommandContextBuilder;
import com.mojang.brigadier.context.ParsedArgument;
import com.mojang.brigadier.context.ParsedCommandNode;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.exceptions.BuiltInExceptions;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.mojang.brigadier.tree.ArgumentCommandNode;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

public class CommandDispatcher<S> {
    private static final BuiltInExceptions ERRORS = CommandSyntaxException.BUILT_IN_EXCEPTIONS;

    private final RootCommandNode<S> root = new RootCommandNode<>();

    public CommandDispatcher() {
    }

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> built = command.build();
        root.addChild(built);
        // This returns the node stored under that name in the root, which may be an earlier node
        // the new one merged into; Brigadier returns the newly built node.
        return root.getChild(built.getName()) instanceof LiteralCommandNode<S> merged ? merged : built;
    }

    public RootCommandNode<S> getRoot() {
        return root;
    }

    public ParseResults<S> parse(String command, S source) {
        return parseNodes(root, new StringReader(command), new CommandContextBuilder<>(source, root, 0));
    }

    public int execute(String input, S source) throws CommandSyntaxException {
        return execute(parse(input, source));
    }

    public int execute(ParseResults<S> parse) throws CommandSyntaxException {
        StringReader reader = parse.getReader();
        boolean nothingMatched = parse.getContext().getNodes().isEmpty();
        if (reader.canRead()) {
            if (parse.getExceptions().size() == 1) {
                throw parse.getExceptions().values().iterator().next();
            }
            throw (nothingMatched ? ERRORS.dispatcherUnknownCommand() : ERRORS.dispatcherUnknownArgument())
                    .createWithContext(reader);
        }
        CommandContext<S> context = parse.getContext().build(reader.getString());
        if (context.getCommand() == null) {
            // Brigadier throws the unknown-command error whenever no command was found; this stub
            // throws the incomplete-command error once any node matched.
            throw (nothingMatched ? ERRORS.dispatcherUnknownCommand() : ERRORS.dispatcherIncompleteCommand())
                    .createWithContext(reader);
        }
        return context.getCommand().run(context);
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse) {
        return getCompletionSuggestions(parse, parse.getReader().getString().length());
    }

    public CompletableFuture<Suggestions> getCompletionSuggestions(ParseResults<S> parse, int cursor) {
        CommandContextBuilder<S> builder = parse.getContext();
        String input = parse.getReader().getString();
        // Brigadier does not clamp here, so an out-of-range cursor there makes substring throw.
        cursor = Math.max(0, Math.min(cursor, input.length()));

        // The word being typed starts right after the last node that ends before the cursor.
        CommandNode<S> parent = builder.getRootNode();
        int start = builder.getRange().getStart();
        for (ParsedCommandNode<S> parsed : builder.getNodes()) {
            if (parsed.getRange().getEnd() >= cursor) {
                break;
            }
            parent = parsed.getNode();
            start = parsed.getRange().getEnd() + 1;
        }

        String truncated = input.substring(0, cursor);
        CommandContext<S> context = builder.build(truncated);
        List<CompletableFuture<Suggestions>> futures = new ArrayList<>();
        for (CommandNode<S> child : parent.getChildren()) {
            // Children the source cannot use are skipped; Brigadier asks every child for
            // suggestions whatever its requirement.
            if (child.canUse(builder.getSource())) {
                futures.add(suggest(child, context, new SuggestionsBuilder(truncated, start)));
            }
        }
        return CompletableFuture.allOf(futures.toArray(new CompletableFuture<?>[0])).thenApply(done -> {
            List<Suggestions> all = new ArrayList<>();
            for (CompletableFuture<Suggestions> future : futures) {
                all.add(future.join());
            }
            return Suggestions.merge(truncated, all);
        });
    }

    private CompletableFuture<Suggestions> suggest(CommandNode<S> node, CommandContext<S> context,
                                                   SuggestionsBuilder builder) {
        try {
            if (node instanceof LiteralCommandNode<S> literal) {
                if (literal.getLiteral().toLowerCase(Locale.ROOT).startsWith(builder.getRemainingLowerCase())) {
                    builder.suggest(literal.getLiteral());
                }
                return builder.buildFuture();
            }
            if (node instanceof ArgumentCommandNode<S, ?> argument) {
                if (argument.getCustomSuggestions() != null) {
                    // A failed custom provider future becomes empty here, whereas in Brigadier it
                    // fails the merged result.
                    return argument.getCustomSuggestions().getSuggestions(context, builder)
                            .exceptionally(error -> Suggestions.empty());
                }
                return argument.getType().listSuggestions(context, builder);
            }
        } catch (CommandSyntaxException e) {
            // a failing provider just offers nothing
        }
        return CompletableFuture.completedFuture(Suggestions.empty());
    }

    // Tries each usable child at the reader's position; returns the first full parse, else the one that got furthest.
    private ParseResults<S> parseNodes(CommandNode<S> node, StringReader original, CommandContextBuilder<S> soFar) {
        Map<CommandNode<S>, CommandSyntaxException> errors = new LinkedHashMap<>();
        ParseResults<S> best = null;
        for (CommandNode<S> child : candidates(node, original, soFar.getSource())) {
            StringReader reader = copy(original);
            CommandContextBuilder<S> context = soFar.copy();
            try {
                parseChild(child, reader, context);
                if (reader.canRead() && reader.peek() != ' ') {
                    throw ERRORS.dispatcherExpectedArgumentSeparator().createWithContext(reader);
                }
            } catch (CommandSyntaxException e) {
                errors.put(child, e);
                continue;
            }
            context.withCommand(child.getCommand());
            ParseResults<S> result;
            if (reader.canRead(2)) {
                reader.skip();
                result = parseNodes(child, reader, context);
            } else {
                result = new ParseResults<>(context, reader, Map.of());
            }
            if (!result.getReader().canRead()) {
                return result;
            }
            // Brigadier sorts partial parses to prefer those without errors and does not compare
            // how far they read; this stub keeps the furthest cursor.
            if (best == null || result.getReader().getCursor() > best.getReader().getCursor()) {
                best = result;
            }
        }
        return best != null ? best : new ParseResults<>(soFar, copy(original), errors);
    }

    // Usable children: the literal equal to the next word first, then every argument node in order.
    private List<CommandNode<S>> candidates(CommandNode<S> node, StringReader reader, S source) {
        String remaining = reader.getRemaining();
        int space = remaining.indexOf(' ');
        String word = space < 0 ? remaining : remaining.substring(0, space);
        List<CommandNode<S>> result = new ArrayList<>();
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof LiteralCommandNode<S> literal && literal.getLiteral().equals(word) && child.canUse(source)) {
                result.add(child);
            }
        }
        // Brigadier tries only the matching literal when one exists and tries argument nodes only
        // otherwise; here argument nodes are tried after it too.
        for (CommandNode<S> child : node.getChildren()) {
            if (child instanceof ArgumentCommandNode<S, ?> && child.canUse(source)) {
                result.add(child);
            }
        }
        return result;
    }

    private void parseChild(CommandNode<S> child, StringReader reader, CommandContextBuilder<S> context)
            throws CommandSyntaxException {
        int start = reader.getCursor();
        if (child instanceof ArgumentCommandNode<S, ?> argument) {
            Object value = argument.getType().parse(reader);
            ParsedArgument<S, Object> parsed = new ParsedArgument<>(start, reader.getCursor(), value);
            context.withArgument(argument.getName(), parsed);
            context.withNode(child, parsed.getRange());
        } else {
            reader.setCursor(start + child.getName().length());
            context.withNode(child, StringRange.between(start, reader.getCursor()));
        }
    }

    private static StringReader copy(StringReader reader) {
        StringReader copy = new StringReader(reader.getString());
        copy.setCursor(reader.getCursor());
        return copy;
    }
}
