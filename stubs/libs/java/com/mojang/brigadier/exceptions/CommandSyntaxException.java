// Stand-in for Brigadier's CommandSyntaxException: input that is unknown, incomplete or malformed.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    private final int cursor;

    /** The message ends with the input up to the end of the offending word, marked <--[HERE]. */
    public CommandSyntaxException(String reason, String input, int cursor) {
        super(reason + ": " + marked(input, cursor));
        this.cursor = cursor;
    }

    private static String marked(String input, int cursor) {
        int end = input.indexOf(' ', cursor);
        return input.substring(0, end < 0 ? input.length() : end) + "<--[HERE]";
    }

    /** Where parsing failed; 0 means the first word names no registered command. */
    public int getCursor() { return cursor; }
}
