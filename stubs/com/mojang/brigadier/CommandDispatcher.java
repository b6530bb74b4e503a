// Stand-in for Brigadier's CommandDispatcher: literal commands without arguments.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.HashMap;
import java.util.Map;

public class CommandDispatcher<S> {
    private final Map<String, LiteralArgumentBuilder<S>> commands = new HashMap<>();

    public void register(LiteralArgumentBuilder<S> command) {
        commands.put(command.literal, command);
    }

    /** A command whose requirement fails is refused as unknown. */
    public int execute(String input, S source) throws CommandSyntaxException {
        // Only an exact literal matches, unlike Brigadier, which also parses arguments and child
        // nodes.
        LiteralArgumentBuilder<S> command = commands.get(input);
        if (command == null || !command.requirement.test(source)) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.command.run(new CommandContext<>(source));
    }
}
