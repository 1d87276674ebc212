/*
 * Keeps the block NBT of missing mods in chunk data across loading and saving. When a
 * ServerLevel's chunk is parsed, the tag goes through `MissingBlocks.replaceMissing`; when that
 * returns a new tag, parsing runs again on that tag and its result is used. `copyOf` records each
 * chunk data object's dimension, and `write` takes that entry out again, puts the missing blocks
 * back into the written tag, and records a block count for the chunk. Chunk data that never went
 * through `copyOf` is written without either step.
 */
package io.github.obretec.worldsure.mc.mixin;

import io.github.obretec.worldsure.Worldsure;
import io.github.obretec.worldsure.mc.MissingBlocks;
import io.github.obretec.worldsure.mc.WorldsureMc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.PalettedContainerFactory;
import net.minecraft.world.level.chunk.storage.SerializableChunkData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces blocks of missing mods when chunk data is parsed, and restores them when the chunk data is written,
 * counting them on the way.
 */
@Mixin(SerializableChunkData.class)
public abstract class ChunkDataMixin {
	// The dimension of each chunk data, remembered between copyOf and write.
	@Unique private static final Map<SerializableChunkData, String> worldsure$dimensions =
			Collections.synchronizedMap(new IdentityHashMap<>());

	/**
	 * The nested `parse` call passes through this same hook again, now with the cleaned tag.
	 */
	@Inject(method = "parse", at = @At("HEAD"), cancellable = true)
	private static void worldsure$replaceMissing(LevelHeightAccessor levelHeight,
			PalettedContainerFactory containerFactory, CompoundTag chunkData,
			CallbackInfoReturnable<SerializableChunkData> cir) {
		// Chunks parsed for anything other than a ServerLevel are left as they are.
		if (!((Object) levelHeight instanceof ServerLevel level)) return;
		var cleaned = worldsure$clean(level, chunkData);
		if (cleaned != null) cir.setReturnValue(SerializableChunkData.parse(levelHeight, containerFactory, cleaned));
	}

	@Inject(method = "copyOf", at = @At("RETURN"))
	private static void worldsure$rememberDimension(ServerLevel level, ChunkAccess chunk,
			CallbackInfoReturnable<SerializableChunkData> cir) {
		// Keyed by object identity, so each chunk data object keeps its own entry until its
		// `write` removes it.
		worldsure$dimensions.put(cir.getReturnValue(), WorldsureMc.dimension(level));
	}

	@Inject(method = "write", at = @At("RETURN"))
	private void worldsure$restoreAndCount(CallbackInfoReturnable<CompoundTag> cir) {
		var self = (SerializableChunkData) (Object) this;
		// Removing the entry here stops the map from keeping written chunk data; a null result
		// means `copyOf` never produced this object.
		String dimension = worldsure$dimensions.remove(self);
		if (dimension == null) return;
		worldsure$restore(dimension, self.chunkPos(), cir.getReturnValue());
	}

	@Unique
	private static CompoundTag worldsure$clean(ServerLevel level, CompoundTag chunkData) {
		try {
			return MissingBlocks.replaceMissing(WorldsureMc.dimension(level), chunkData);
		} catch (RuntimeException e) {
			Worldsure.LOG.error("Could not keep missing blocks of a chunk; loading it as the game would", e);
			// Null lets `parse` go on with the original tag, as if this hook were absent.
			return null;
		}
	}

	@Unique
	private static void worldsure$restore(String dimension, ChunkPos pos, CompoundTag tag) {
		try {
			MissingBlocks.restore(dimension, tag);
		} catch (RuntimeException e) {
			// Logged with the chunk position, then rethrown so the chunk is not saved.
			Worldsure.LOG.error("Could not restore missing blocks of chunk {}; not saving it", pos, e);
			throw e;
		}
		try {
			// A failed count is only logged, and the restored tag is still saved.
			Worldsure.counts().putBlocks(dimension, WorldsureMc.chunkKey(pos), MissingBlocks.count(tag));
		} catch (RuntimeException e) {
			Worldsure.LOG.warn("Could not count objects in chunk {}", pos, e);
		}
	}
}
