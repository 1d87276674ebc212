package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mixin targeting BlockEntity. The tag is wrapped at the head of loadStatic and unwrapped at the
 * return of saveWithFullMetadata, so a block entity's missing items survive a load and save round trip.
 */
@Mixin(BlockEntity.class)
public abstract class BlockEntityItemsMixin {

    // Wraps the incoming tag before a block entity is created from it, so missing items are kept.
    @ModifyVariable(method = "loadStatic", at = @At("HEAD"), argsOnly = true)
    private static CompoundTag worldsure$keepMissingItems(CompoundTag tag) {
        // Runs before the method body, so everything in loadStatic sees the wrapped tag rather
        // than the raw argument.
        return MissingItems.wrap(tag);
    }

    // Puts the kept missing items back into the tag the block entity writes.
    @Inject(method = "saveWithFullMetadata", at = @At("RETURN"))
    private void worldsure$restoreMissingItems(CallbackInfoReturnable<CompoundTag> cir) {
        MissingItems.unwrap(cir.getReturnValue());
    }
}
