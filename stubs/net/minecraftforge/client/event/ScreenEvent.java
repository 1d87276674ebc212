// Stand-in for Forge's screen events.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    public ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    /** Fired once a screen has laid out its widgets. */
    public static class Init extends ScreenEvent {
        public Init(Screen screen) {
            super(screen);
        }

        public void addListener(AbstractWidget widget) {
            getScreen().children().add(widget);
        }
    }
}
