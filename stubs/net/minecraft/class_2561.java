// Stand-in for the game's Text (class_2561): a plain literal string.
package net.minecraft;

public final class class_2561 {
    private final String value;

    private class_2561(String value) { this.value = value; }

    public static class_2561 method_43470(String value) { return new class_2561(value); }

    public String getString() { return value; }

    @Override public String toString() { return value; }
}
