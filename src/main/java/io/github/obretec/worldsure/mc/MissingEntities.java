package io.github.obretec.worldsure.mc;

import io.github.obretec.worldsure.Worldsure;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;

/**
 * Keeps entities with unknown ids across a load and save.
 *
 * <p>When an entity chunk is loaded, unknown entities (and unknown passengers of known entities)
 * are taken out of the tag and stashed per chunk; when the chunk is saved they are added back.
 */
public final class MissingEntities {

    private static final String ENTITIES = "Entities";
    private static final String PASSENGERS = "Passengers";

    /** "dimension@packed chunk position" → the entity tags set aside for that chunk. */
    private static final Map<String, List<CompoundTag>> STASHES = new ConcurrentHashMap<>();

    /** Which dimension each chunk storage belongs to; weakly keyed so storages can be collected. */
    private static final Map<Object, String> STORAGES = Collections.synchronizedMap(new WeakHashMap<>());

    private MissingEntities() {
    }

    /** Records which dimension a chunk storage belongs to. */
    public static void track(Object chunkMap, String dimension) {
        STORAGES.put(chunkMap, dimension);
    }

    /** The dimension of this chunk storage, or null when it was never registered. */
    public static String dimensionOf(Object chunkMap) {
        return STORAGES.get(chunkMap);
    }

    private static String key(String dimension, int chunkX, int chunkZ) {
        return dimension + "@" + MissingBlocks.chunkKey(chunkX, chunkZ);
    }

    /** True when the entity's id is not a registered entity type. */
    private static boolean isMissing(CompoundTag entity) {
        return MissingBlocks.isUnknown(Nbt.stringOrEmpty(entity, "id"), BuiltInRegistries.ENTITY_TYPE);
    }

    /**
     * Takes the missing entities out of a chunk, returning a copy without them. Returns the input
     * when there is nothing to take.
     */
    public static CompoundTag keepMissing(String dimension, CompoundTag chunkTag) {
        ListTag entities = Nbt.list(chunkTag, ENTITIES);
        List<CompoundTag> kept = new ArrayList<>();
        ListTag known = new ListTag();
        boolean missing = false;

        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = Nbt.compoundAt(entities, i);

            // A missing entity is stashed with all its riders, known ones too, because the entity
            // cannot load to carry them.
            if (isMissing(entity)) {
                // A missing entity is kept whole, passengers included.
                kept.add(entity.copy());
                missing = true;
                continue;
            }

            // Known entities stay; only their missing passengers are taken out.
            CompoundTag stripped = withoutMissingRiders(entity, kept);
            // withoutMissingRiders returns the same instance when nothing was removed, so the
            // identity check marks a change.
            missing |= stripped != entity;
            known.add(stripped);
        }

        // Returning the same tag signals that nothing was stashed; an earlier stash for this chunk
        // stays in place.
        if (!missing) return chunkTag;

        int[] position = position(chunkTag);
        // Copied to an immutable list; this replaces any earlier stash for the chunk.
        STASHES.put(key(dimension, position[0], position[1]), List.copyOf(kept));
        Worldsure.LOG.info("Kept {} entities of removed mods in chunk {}, {} of {}",
                kept.size(), position[0], position[1], dimension);

        CompoundTag copy = chunkTag.copy();
        copy.put(ENTITIES, known);
        return copy;
    }

    /** Removes missing passengers, recursively, from one entity's riders. */
    private static CompoundTag withoutMissingRiders(CompoundTag entity, List<CompoundTag> sink) {
        ListTag riders = Nbt.list(entity, PASSENGERS);
        if (riders.isEmpty()) return entity;

        ListTag known = new ListTag();
        boolean missing = false;

        for (int i = 0; i < riders.size(); i++) {
            CompoundTag rider = Nbt.compoundAt(riders, i);

            if (isMissing(rider)) {
                sink.add(rider.copy());
                missing = true;
                continue;
            }

            // Known riders stay, with their own missing riders taken out.
            CompoundTag stripped = withoutMissingRiders(rider, sink);
            missing |= stripped != rider;
            known.add(stripped);
        }

        // Known riders keep their own identity when unchanged, so the parent needs no copy either.
        if (!missing) return entity;

        CompoundTag copy = entity.copy();
        // Removes an empty list rather than storing one, so the tag keeps the shape an entity
        // without riders has.
        if (known.isEmpty()) copy.remove(PASSENGERS);
        else copy.put(PASSENGERS, known);
        return copy;
    }

    /** Chunk position from the tag's "Position" as [x, z], or [0, 0] when absent. */
    private static int[] position(CompoundTag chunkTag) {
        int[] position = chunkTag.getIntArray("Position").orElse(new int[0]);
        // A missing or too short array gives chunk 0, 0, which restore then keys on.
        return position.length >= 2 ? position : new int[]{0, 0};
    }

    /**
     * Adds the stashed entities of this chunk to the tag about to be saved. When there is no tag,
     * a new one is built holding only the stashed entities.
     */
    public static CompoundTag restore(String dimension, int chunkX, int chunkZ, CompoundTag chunkTag) {
        List<CompoundTag> kept = STASHES.get(key(dimension, chunkX, chunkZ));
        // The stash is not removed on save, so the same entities are added again on each later
        // save until clear runs.
        if (kept == null || kept.isEmpty()) return chunkTag;

        CompoundTag out = chunkTag;
        if (out == null) {
            // Builds a tag stamped with the current data version, so it still saves when the chunk
            // had no entity data of its own.
            out = NbtUtils.addCurrentDataVersion(new CompoundTag());
            out.put(ENTITIES, new ListTag());
            out.put("Position", new IntArrayTag(new int[]{chunkX, chunkZ}));
        }

        ListTag entities = Nbt.list(out, ENTITIES);
        for (CompoundTag entity : kept) entities.add(entity.copy());
        // Put explicitly, in case the list was absent from the tag and read back as a new,
        // unattached one.
        out.put(ENTITIES, entities);
        return out;
    }

    /** Entities per namespace, passengers included. */
    public static Map<String, Long> count(CompoundTag chunkTag) {
        Map<String, Long> counts = new HashMap<>();
        if (chunkTag != null) countInto(Nbt.list(chunkTag, ENTITIES), counts);
        return counts;
    }

    /** Per namespace: entities [0] and the items they carry [1]. */
    public static Map<String, long[]> countWithItems(CompoundTag chunkTag) {
        Map<String, long[]> counts = new HashMap<>();
        count(chunkTag).forEach((namespace, n) -> counts.computeIfAbsent(namespace, k -> new long[2])[0] += n);
        if (chunkTag != null) {
            MissingItems.count(Nbt.list(chunkTag, ENTITIES))
                    .forEach((namespace, n) -> counts.computeIfAbsent(namespace, k -> new long[2])[1] += n);
        }
        return counts;
    }

    private static void countInto(ListTag entities, Map<String, Long> counts) {
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = Nbt.compoundAt(entities, i);
            counts.merge(MissingBlocks.namespace(Nbt.stringOrEmpty(entity, "id")), 1L, Long::sum);
            // Passengers are counted recursively at every depth, in the namespace of each one's
            // own id.
            countInto(Nbt.list(entity, PASSENGERS), counts);
        }
    }

    public static void clear() {
        STASHES.clear();
    }
}
