package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin targeting Entity. The pair works as for block entities: load reads a wrapped
 * tag, and the tag saveWithoutId returns is unwrapped.
 */
@Mixin(Entity.class)
public abstract class EntityItemsMixin {

    // Wraps the tag an entity reads from, so missing items are kept.
    @ModifyVariable(method = "load", at = @At("HEAD"), argsOnly = true)
    private CompoundTag worldsure$keepMissingItems(CompoundTag tag) {
        return MissingItems.wrap(tag);
    }

    // Puts the kept missing items back into the tag the entity writes.
    @Inject(method = "saveWithoutId", at = @At("RETURN"))
    private void worldsure$restoreMissingItems(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // Uses the returned tag rather than the tag parameter, because the written result is the
        // one that receives the restored items.
        MissingItems.unwrap(cir.getReturnValue());
    }
}
