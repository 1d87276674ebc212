package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.storage.TagValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Restores the saved ids of missing items in every tag built by a value output.
 */
@Mixin(TagValueOutput.class)
public abstract class TagValueOutputMixin {
	@Inject(method = "buildResult", at = @At("RETURN"))
	private void worldsure$restoreMissingItems(CallbackInfoReturnable<CompoundTag> cir) {
		// Runs on every built tag, so missing items are restored wherever a value output is used.
		MissingItems.unwrap(cir.getReturnValue());
	}
}
