// Stand-in for Fabric API's Screens: access to a screen's widgets.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

public final class Screens {
    private Screens() {
    }

    /** The screen's own widget list: a widget added to it is added to the screen. */
    public static List<AbstractWidget> getWidgets(Screen screen) {
        return screen.children();
    }
}
