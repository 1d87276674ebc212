package io.github.obretec.worldsure.mc;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

/**
 * Stand-in for an item whose id is unknown. The original item's tag is kept in the stack's custom
 * data under {@code worldsure_original}, and the tooltip shows its id and count.
 */
public final class MissingItem extends Item {

    MissingItem(Properties properties) {
        super(properties);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
                                Consumer<Component> lines, TooltipFlag flag) {
        describe(stack, lines);
    }

    private static void describe(ItemStack stack, Consumer<Component> lines) {
        CompoundTag original = originalOf(stack);

        // A stack without stored original data, such as one obtained by other means, gets a
        // generic tooltip.
        if (original == null) {
            lines.accept(Component.translatable("item.worldsure.missing_item.empty").withStyle(ChatFormatting.GRAY));
            return;
        }

        String id = Nbt.stringOrEmpty(original, "id");
        // The id is shown raw and may be empty when the stored tag has none; the count comes from
        // the original tag.
        lines.accept(Component.literal(id + " ×" + MissingItems.stackSize(original))
                .withStyle(ChatFormatting.YELLOW));
        lines.accept(Component.translatable("item.worldsure.missing_item.hint").withStyle(ChatFormatting.GRAY));
    }

    /** The original item's stored tag, or null when the stack holds none. */
    static CompoundTag originalOf(ItemStack stack) {
        CustomData customData = stack.get(DataComponents.CUSTOM_DATA);
        if (customData == null) return null;

        // Reads from a copy of the custom data, so the stack itself is never changed here.
        return Nbt.compound(customData.copyTag(), MissingItems.ORIGINAL).orElse(null);
    }
}
