// Stand-in for Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: only what this mod and the TagParser stand-in need.
package com.mojang.brigadier.exceptions;

/** A parse error with a readable message. */
public class CommandSyntaxException extends Exception {
    /**
     * Takes a plain message; Brigadier's constructors take an exception type and a Message.
     */
    public CommandSyntaxException(String message) {
        super(message);
    }
}
