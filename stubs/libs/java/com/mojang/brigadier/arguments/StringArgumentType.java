// Stand-in for Brigadier's StringArgumentType: string() takes one word or a "quoted string".
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public final class StringArgumentType implements ArgumentType<String> {
    private static final StringArgumentType STRING = new StringArgumentType();

    private StringArgumentType() {}

    public static StringArgumentType string() { return STRING; }

    public static String getString(CommandContext<?> context, String name) {
        return context.getArgument(name, String.class);
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        // This stub's reader ends an unquoted word only at a space, whereas Brigadier stops at any
        // character other than letters, digits and _-.+
        return reader.readString();
    }
}
