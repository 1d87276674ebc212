// Stand-in for Minecraft's KeyEvent: a key press, with GLFW key codes.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) implements InputWithModifiers {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_ENTER = 257;

    public boolean isEscape() {
        return key == KEY_ESCAPE;
    }
}
