// Stand-in for Minecraft's Block (class_2248).
package net.minecraft;

/**
 * The name is the literal id, not Minecraft's translated name.
 */
public class class_2248 {
    private final String id;
    private final class_2680 defaultState = new class_2680(this);

    public class_2248(String id) {
        this.id = id;
    }

    public class_2680 method_9564() {
        return defaultState;
    }

    public class_5250 method_9518() {
        return class_2561.method_43470(id);
    }

    public String standin$id() {
        return id;
    }
}
