// Stand-in for AutoConfig's ConfigData: marks a config class; validatePostLoad runs after each load.
package me.shedaniel.autoconfig;

public interface ConfigData {
    default void validatePostLoad() throws ValidationException {}

    class ValidationException extends Exception {
        public ValidationException(String message) { super(message); }
        public ValidationException(String message, Throwable cause) { super(message, cause); }
    }
}
