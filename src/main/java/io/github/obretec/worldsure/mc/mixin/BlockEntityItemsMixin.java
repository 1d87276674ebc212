package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingItems;

import net.minecraft.class_2487;
import net.minecraft.class_2586;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin targeting class_2586. The tag is wrapped at the head of method_11005 and unwrapped at the
 * return of method_38244, so a block entity's missing items survive a load and save round trip.
 */
@Mixin(class_2586.class)
public abstract class BlockEntityItemsMixin {

    // Wraps the incoming tag before a block entity is created from it, so missing items are kept.
    @ModifyVariable(method = "method_11005", at = @At("HEAD"), argsOnly = true)
    private static class_2487 worldsure$keepMissingItems(class_2487 tag) {
        // Runs before the method body, so everything in method_11005 sees the wrapped tag rather
        // than the raw argument.
        return MissingItems.wrap(tag);
    }

    // Puts the kept missing items back into the tag the block entity writes.
    @Inject(method = "method_38244", at = @At("RETURN"))
    private void worldsure$restoreMissingItems(CallbackInfoReturnable<class_2487> cir) {
        MissingItems.unwrap(cir.getReturnValue());
    }
}
