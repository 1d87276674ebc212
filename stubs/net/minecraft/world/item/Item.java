// Stand-in for Minecraft's Item.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.component.TooltipDisplay;

public class Item {
    private final Properties properties;

    public Item(Properties properties) {
        // Unlike Minecraft, which throws, properties without an id are accepted here.
        this.properties = properties;
    }

    /** Adds the item's own lines to a stack's tooltip; plain items add none. */
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
    }

    /** Where a tooltip is shown; the stand-in game has no world data to offer it. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() { };
    }

    public static class Properties {
        private ResourceKey<Item> id;
        private int maxStackSize = 64;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }
    }
}
