// Stand-in for Minecraft's OrderedText (class_5481): here a line that remembers its text.
package net.minecraft;

public interface class_5481 {
    class_2561 standin$text();
}
