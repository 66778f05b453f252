// Stand-in for Brigadier's CommandSyntaxException, which no reachable registry serves.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) {
        super(message);
    }
}
