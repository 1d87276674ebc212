package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingItems;

import net.minecraft.class_1297;
import net.minecraft.class_2487;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin targeting class_1297. The pair works as for block entities: method_5651 reads a wrapped
 * tag, and the tag method_5647 returns is unwrapped.
 */
@Mixin(class_1297.class)
public abstract class EntityItemsMixin {

    // Wraps the tag an entity reads from, so missing items are kept.
    @ModifyVariable(method = "method_5651", at = @At("HEAD"), argsOnly = true)
    private class_2487 worldsure$keepMissingItems(class_2487 tag) {
        return MissingItems.wrap(tag);
    }

    // Puts the kept missing items back into the tag the entity writes.
    @Inject(method = "method_5647", at = @At("RETURN"))
    private void worldsure$restoreMissingItems(class_2487 tag, CallbackInfoReturnable<class_2487> cir) {
        // Uses the returned tag rather than the tag parameter, because the written result is the
        // one that receives the restored items.
        MissingItems.unwrap(cir.getReturnValue());
    }
}
