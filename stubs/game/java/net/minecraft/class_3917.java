// Stand-in for Minecraft's ScreenHandlerType (class_3917): the generic chest sizes.
package net.minecraft;

public final class class_3917 {
    private static final class_3917[] BY_ROWS = new class_3917[7];

    private class_3917() {
    }

    public static class_3917 standin$ofRows(int rows) {
        if (BY_ROWS[rows] == null) BY_ROWS[rows] = new class_3917();
        return BY_ROWS[rows];
    }
}
