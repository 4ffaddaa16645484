// Stand-in for Minecraft's ClickEvent (class_2558) with its OpenUrl and RunCommand forms.
package net.minecraft;

import java.net.URI;

public interface class_2558 {
    record class_10608(URI comp_3506) implements class_2558 {
    }

    record class_10609(String comp_3509) implements class_2558 {
    }
}
