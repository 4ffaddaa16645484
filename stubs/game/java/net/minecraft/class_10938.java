// Stand-in for Minecraft's hashed stack (class_10938) that click packets carry.
package net.minecraft;

public record class_10938(class_2960 item, int count, int componentsHash) {
    public static class_10938 method_68853(class_1799 stack, class_10936.class_10937 hasher) {
        int hash = stack.method_7960() ? 0
                : hasher.apply(new class_9336("custom_name", stack.method_7964().getString()));
        return new class_10938(stack.method_7909().standin$id(), stack.method_7947(), hash);
    }
}
