// Stand-in for AutoConfig's ConfigEntry: the field annotations ModConfig uses. The config screen
// reads Category, Gui.Excluded and BoundedDiscrete; EnumHandler only has to exist.
package me.shedaniel.autoconfig.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.Target;
import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

public final class ConfigEntry {
    private ConfigEntry() {}

    @Retention(RUNTIME) @Target(FIELD)
    public @interface Category {
        String value();
    }

    @Retention(RUNTIME) @Target(FIELD)
    public @interface BoundedDiscrete {
        long min() default 0;
        long max();
    }

    public static final class Gui {
        private Gui() {}

        @Retention(RUNTIME) @Target(FIELD)
        public @interface Excluded {}

        @Retention(RUNTIME) @Target(FIELD)
        public @interface EnumHandler {
            EnumDisplayOption option() default EnumDisplayOption.DROPDOWN;

            enum EnumDisplayOption { DROPDOWN, BUTTON }
        }
    }
}
