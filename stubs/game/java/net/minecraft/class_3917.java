// Stand-in for Minecraft's ScreenHandlerType (class_3917): the generic chest sizes.
package net.minecraft;

public final class class_3917 {
    public static final class_3917[] standin$ROWS = new class_3917[7];
    private final int rows;

    private class_3917(int rows) {
        this.rows = rows;
    }

    public static class_3917 standin$ofRows(int rows) {
        if (standin$ROWS[rows] == null) standin$ROWS[rows] = new class_3917(rows);
        return standin$ROWS[rows];
    }

    public int standin$rows() {
        return rows;
    }
}
