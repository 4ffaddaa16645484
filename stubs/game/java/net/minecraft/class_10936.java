// Stand-in for Minecraft's component hashing (class_10936): the hasher a click packet uses.
package net.minecraft;

public final class class_10936 {
    private class_10936() {
    }

    @FunctionalInterface
    public interface class_10937 {
        int apply(class_9336 component);
    }
}
