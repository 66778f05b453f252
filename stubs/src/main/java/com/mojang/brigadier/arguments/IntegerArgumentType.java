// Stand-in for Brigadier's IntegerArgumentType, which no reachable registry serves.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class IntegerArgumentType implements ArgumentType<Integer> {
    private final int minimum;
    private final int maximum;

    private IntegerArgumentType(int minimum, int maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static IntegerArgumentType integer(int min, int max) {
        return new IntegerArgumentType(min, max);
    }

    public static int getInteger(CommandContext<?> context, String name) {
        return context.getArgument(name, Integer.class);
    }

    @Override
    public Integer parse(String word) throws CommandSyntaxException {
        int value;
        try {
            value = Integer.parseInt(word);
        } catch (NumberFormatException exception) {
            throw new CommandSyntaxException("Expected an integer, found: " + word);
        }
        if (value < minimum || value > maximum) {
            // One message covers both bounds. Brigadier has separate messages for too small and
            // too large.
            throw new CommandSyntaxException("Integer must be from " + minimum + " to " + maximum + ", found " + value);
        }
        return value;
    }
}
