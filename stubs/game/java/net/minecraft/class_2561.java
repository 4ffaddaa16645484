// Stand-in for Minecraft's Text (class_2561): a string content with a style and siblings.
package net.minecraft;

import java.util.List;

public interface class_2561 {
    String getString();

    class_2583 method_10866();

    List<class_2561> method_10855();

    /** The text's own content, without siblings. */
    String standin$content();

    default class_5250 method_27661() {
        class_5250 copy = new class_5250(standin$content());
        copy.method_10862(method_10866());
        for (class_2561 sibling : method_10855()) copy.method_10852(sibling);
        return copy;
    }

    static class_5250 method_43470(String literal) {
        return new class_5250(literal);
    }

    static class_2561 method_30163(String string) {
        return new class_5250(string);
    }

    static class_5250 method_43473() {
        return new class_5250("");
    }
}
