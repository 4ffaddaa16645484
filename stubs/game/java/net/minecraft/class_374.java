// Stand-in for Minecraft's ToastManager (class_374): toasts the console adds, drawn each frame.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_374 {
    public final List<String> standin$toasts = new CopyOnWriteArrayList<>();

    public void method_1996(class_332 context) {
        int y = 0;
        for (String toast : standin$toasts) {
            context.method_25303(class_310.method_1551().field_1772, toast, class_310.method_1551().method_22683().method_4486() - 160, y += 32, 0xFFFFFFFF);
        }
    }
}
