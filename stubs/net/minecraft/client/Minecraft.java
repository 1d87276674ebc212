// Stand-in for Minecraft's client: the current screen in a window of fixed size. There is no renderer:
// a drawn frame is handed to whatever watches the window.
package net.minecraft.client;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.resources.language.LanguageManager;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();

    /** The window's size in GUI pixels: 1920 by 1080 at GUI scale 4. */
    private static final int WIDTH = 480;
    private static final int HEIGHT = 270;

    public final Font font = new Font();
    public final Gui gui = new Gui(this);
    public Screen screen;
    private final LanguageManager languageManager = new LanguageManager("en_us");
    private Consumer<GuiGraphicsExtractor> window = frame -> { };

    public static Minecraft getInstance() {
        return INSTANCE;
    }

    public LanguageManager getLanguageManager() {
        return languageManager;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        // Null only clears the screen here; Minecraft instead puts up the title screen when no
        // world is loaded.
        if (screen != null) screen.init(this, WIDTH, HEIGHT);
    }

    /** Puts the screen up and draws it at once, before the caller goes on working. */
    public void setScreenAndShow(Screen screen) {
        setScreen(screen);
        renderFrame(-1, -1);
    }

    public void setWindow(Consumer<GuiGraphicsExtractor> window) {
        this.window = window;
    }

    /** Draws the current screen with the mouse at the given point and shows it in the window. */
    public GuiGraphicsExtractor renderFrame(int mouseX, int mouseY) {
        GuiGraphicsExtractor frame = new GuiGraphicsExtractor();
        if (screen != null) screen.extractRenderState(frame, mouseX, mouseY, 0);
        window.accept(frame);
        return frame;
    }
}
