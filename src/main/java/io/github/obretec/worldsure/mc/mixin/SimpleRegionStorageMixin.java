package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.mc.MissingEntities;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Sets entities of removed mods aside when a chunk's entities are read; EntityStorageMixin writes
 * them back.
 */
@Mixin(SimpleRegionStorage.class)
public abstract class SimpleRegionStorageMixin {
	/**
	 * cancellable is needed for setReturnValue. At RETURN the read future already exists, and it
	 * is wrapped rather than waited on, so the read is not blocked.
	 */
	@Inject(method = "read", at = @At("RETURN"), cancellable = true)
	private void worldsure$keepMissingEntities(ChunkPos pos,
			CallbackInfoReturnable<CompletableFuture<Optional<CompoundTag>>> cir) {
		// Only storages that EntityStorageMixin tracked hold entities; any other is left alone.
		String dimension = MissingEntities.dimensionOf(this);
		if (dimension == null) return;
		// An empty read, a chunk with no saved entities, stays empty; only a present tag goes
		// through keepMissingEntities.
		cir.setReturnValue(cir.getReturnValue().thenApply(read ->
				read.map(tag -> WorldsureMc.keepMissingEntities(dimension, tag))));
	}
}
