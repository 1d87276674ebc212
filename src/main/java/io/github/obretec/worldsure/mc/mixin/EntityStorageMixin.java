/*
 * Puts entities kept for removed mods back into a chunk's entity data before `EntityStorage`
 * writes it. After construction, the region storage is registered with its dimension through
 * `MissingEntities.track`. `storeEntities` writes either a tag or a supplier of an empty tag, and
 * both write calls have their data argument routed through `worldsure$restoreAndCount`. That
 * method restores the entities and stores a per-chunk count in `Worldsure.counts()`.
 */
package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.Worldsure;
import io.github.obretec.worldsure.mc.MissingEntities;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.storage.EntityStorage;
import net.minecraft.world.level.chunk.storage.SimpleRegionStorage;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Restores entities of removed mods when a chunk's entities are written, and counts them.
 */
@Mixin(EntityStorage.class)
public abstract class EntityStorageMixin {
	@Shadow @Final private ServerLevel level;
	@Shadow @Final private SimpleRegionStorage simpleRegionStorage;

	@Inject(method = "<init>", at = @At("RETURN"))
	private void worldsure$track(CallbackInfo ci) {
		// Remembers which dimension this storage belongs to.
		MissingEntities.track(simpleRegionStorage, WorldsureMc.dimension(level));
	}

	@ModifyArg(method = "storeEntities",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/storage/SimpleRegionStorage;write(Lnet/minecraft/world/level/ChunkPos;Lnet/minecraft/nbt/CompoundTag;)Ljava/util/concurrent/CompletableFuture;"),
			index = 1)
	private CompoundTag worldsure$restore(ChunkPos pos, CompoundTag tag) {
		// Replaces the tag handed to `write` (argument index 1) with the tag after restoring.
		return worldsure$restoreAndCount(pos, tag);
	}

	@ModifyArg(method = "storeEntities",
			at = @At(value = "INVOKE", target = "Lnet/minecraft/world/level/chunk/storage/SimpleRegionStorage;write(Lnet/minecraft/world/level/ChunkPos;Ljava/util/function/Supplier;)Ljava/util/concurrent/CompletableFuture;"),
			index = 1)
	private Supplier<CompoundTag> worldsure$restoreEmpty(ChunkPos pos, Supplier<CompoundTag> empty) {
		// A null tag asks `MissingEntities.restore` for what it keeps for an otherwise empty
		// chunk.
		var kept = worldsure$restoreAndCount(pos, null);
		// When nothing is kept, the original empty supplier is written; otherwise the kept
		// entities are written instead.
		return kept == null ? empty : () -> kept;
	}

	@Unique
	private CompoundTag worldsure$restoreAndCount(ChunkPos pos, CompoundTag tag) {
		String dimension = WorldsureMc.dimension(level);
		CompoundTag out;
		try {
			out = MissingEntities.restore(dimension, WorldsureMc.chunkX(pos), WorldsureMc.chunkZ(pos), tag);
		} catch (RuntimeException e) {
			Worldsure.LOG.error("Could not restore entities of removed mods in chunk {}; not saving its entities", pos, e);
			// Rethrowing stops `storeEntities` before the write call, so the chunk's entities are
			// not written.
			throw e;
		}
		try {
			// The count includes items, and a failure to count is only logged, so the write still
			// goes ahead.
			Worldsure.counts().putEntities(dimension, WorldsureMc.chunkKey(pos), MissingEntities.countWithItems(out));
		} catch (RuntimeException e) {
			Worldsure.LOG.warn("Could not count entities in chunk {}", pos, e);
		}
		return out;
	}
}
