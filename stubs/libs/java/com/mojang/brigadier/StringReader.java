// Stand-in for Brigadier's StringReader: a cursor over the typed command that argument types read.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string, int cursor) {
        this.string = string;
        this.cursor = cursor;
    }

    public int getCursor() { return cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }

    /** One word up to the next space, or a "quoted string" in which \" and \\ escape. */
    public String readString() throws CommandSyntaxException {
        if (!canRead() || peek() != '"') {
            int start = cursor;
            while (canRead() && peek() != ' ') cursor++;
            if (start == cursor) throw new CommandSyntaxException("Expected a string", string, start);
            return string.substring(start, cursor);
        }
        int start = cursor++;
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = string.charAt(cursor++);
            if (c == '"') return out.toString();
            if (c == '\\' && canRead()) c = string.charAt(cursor++);
            out.append(c);
        }
        throw new CommandSyntaxException("Unclosed quoted string", string, start);
    }
}
