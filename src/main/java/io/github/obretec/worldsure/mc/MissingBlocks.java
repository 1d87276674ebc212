package io.github.obretec.worldsure.mc;

import io.github.obretec.worldsure.PackedSection;
import io.github.obretec.worldsure.Worldsure;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Predicate;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Handles blocks and block entities whose ids are not registered (for example those of a mod that
 * has been removed).
 *
 * <p>When a chunk is loaded, palette entries with unknown block ids are replaced by a placeholder
 * block and unknown block entities are taken out. The original sections and block entities are
 * stashed per chunk, and {@link #restore} writes them back into the chunk tag before it is saved.
 */
public final class MissingBlocks {

    /** Registry key of the placeholder block that stands in for unknown blocks. */
    public static final ResourceKey<Block> KEY = ResourceKey.create(Registries.BLOCK,
            Identifier.fromNamespaceAndPath("worldsure", "missing_block"));

    /**
     * Must match KEY's namespace and path, since isPlaceholder compares palette ids against this
     * text.
     */
    private static final String PLACEHOLDER_NAME = "worldsure:missing_block";
    private static final Tag PLACEHOLDER = placeholder();

    /** Unbreakable placeholder block without loot. */
    public static Block create() {
        // A hardness of -1 makes the block unbreakable, and the very high resistance means
        // explosions do not remove it, so its position survives until restore.
        return new Block(BlockBehaviour.Properties.of()
                .setId(KEY)
                .strength(-1.0F, 3_600_000.0F)
                .noLootTable());
    }

    private static Tag placeholder() {
        return StringTag.valueOf(PLACEHOLDER_NAME);
    }

    /** "dimension@packed chunk position" → what was replaced when this chunk was loaded. */
    private static final Map<String, Stash> STASHES = new ConcurrentHashMap<>();

    /** One chunk's original sections by section Y, and its removed block entities. */
    private record Stash(Map<Integer, PackedSection<Tag>> sections, List<CompoundTag> blockEntities) {}

    private MissingBlocks() {
    }

    private static String key(String dimension, long chunkPos) {
        return dimension + "@" + chunkPos;
    }

    /** Bits needed to store any block state's global id. */
    static int globalBits() {
        // Bit width of the largest global id; with 4096 states the largest id is 4095, which needs
        // 12 bits.
        return 32 - Integer.numberOfLeadingZeros(Block.BLOCK_STATE_REGISTRY.size() - 1);
    }

    /**
     * A palette entry's block id: the string itself, or a compound's {@code "id"} or {@code "Name"}.
     * Anything else reads as "".
     */
    static String blockId(Tag entry) {
        if (entry instanceof StringTag s) return Nbt.value(s);
        // The compound's "id" takes precedence; "Name" is only read when "id" is absent.
        if (entry instanceof CompoundTag c) return Nbt.string(c, "id").or(() -> Nbt.string(c, "Name")).orElse("");
        return "";
    }

    /** True when the palette entry's block id is not registered. */
    private static boolean isMissing(Tag entry) {
        return isUnknown(blockId(entry), true);
    }

    /** Checks the id against the block registry, or the block entity type registry. */
    private static boolean isUnknown(String text, boolean block) {
        return isUnknown(text, block ? BuiltInRegistries.BLOCK : BuiltInRegistries.BLOCK_ENTITY_TYPE);
    }

    /**
     * True when the text parses as an identifier that the registry does not contain. Text that does
     * not parse counts as not unknown.
     */
    static boolean isUnknown(String text, Registry<?> registry) {
        Identifier key = Identifier.tryParse(text);
        // Unparsable text is deliberately not reported as unknown, so malformed or empty ids are
        // never replaced or stashed.
        return key != null && !registry.containsKey(key);
    }

    /** True for a palette entry that is the placeholder. */
    private static boolean isPlaceholder(Tag entry) {
        return PLACEHOLDER_NAME.equals(blockId(entry));
    }

    /** True when a block entity's id is not registered. */
    private static boolean isMissingBlockEntity(CompoundTag blockEntity) {
        return isUnknown(Nbt.stringOrEmpty(blockEntity, "id"), false);
    }

    private static List<Tag> palette(CompoundTag blockStates) {
        return new ArrayList<>(Nbt.list(blockStates, "palette"));
    }

    /** Unpacks a section's block states into palette and indices. */
    private static PackedSection<Tag> read(CompoundTag blockStates) {
        // A section with no "data" array is passed on as null, which PackedSection takes as a
        // single-entry palette.
        return PackedSection.unpack(palette(blockStates), Nbt.longArray(blockStates, "data").orElse(null), globalBits());
    }

    /** Writes the section back as palette and packed data; the data is removed when there is none. */
    private static void store(CompoundTag blockStates, PackedSection<Tag> section) {
        ListTag palette = new ListTag();
        palette.addAll(section.palette());
        blockStates.put("palette", palette);
        long[] data = section.pack(globalBits());

        // Drops the array when the packed form needs none, so a stale array never outlives a
        // palette that shrank.
        if (data == null) blockStates.remove("data");
        else blockStates.put("data", new LongArrayTag(data));
    }

    /**
     * Returns a copy of the chunk tag in which every block with an unknown id has been replaced by
     * the placeholder and every unknown block entity has been removed. The originals are stashed for
     * {@link #restore}. Returns {@code null} when there is nothing to replace.
     */
    public static CompoundTag replaceMissing(String dimension, CompoundTag chunkTag) {
        ListTag sections = Nbt.list(chunkTag, "sections");
        Map<Integer, PackedSection<Tag>> originals = new HashMap<>();

        // Pass 1 only inspects, so a chunk with no missing block never allocates a copy.
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = Nbt.compoundAt(sections, i);
            CompoundTag blockStates = Nbt.compound(section, "block_states").orElse(null);

            if (blockStates == null) continue;
            if (palette(blockStates).stream().anyMatch(MissingBlocks::isMissing)) {
                // Sections are keyed by their Y byte; two sections with the same Y, or with no Y
                // (read as 0), overwrite each other in the stash.
                originals.put((int) Nbt.byteOr(section, "Y", (byte) 0), read(blockStates));
            }
        }

        List<CompoundTag> missingEntities = Nbt.compounds(Nbt.list(chunkTag, "block_entities"))
                .filter(MissingBlocks::isMissingBlockEntity).toList();

        // Returning null rather than the input tells the caller that the chunk is left unchanged
        // and nothing was stashed.
        if (originals.isEmpty() && missingEntities.isEmpty()) return null;

        // Pass 2 rewrites the affected sections of a copy.
        CompoundTag copy = chunkTag.copy();
        ListTag copySections = Nbt.list(copy, "sections");

        for (int i = 0; i < copySections.size(); i++) {
            CompoundTag section = Nbt.compoundAt(copySections, i);
            // The copy has the same sections as the input, so the Y lookup finds exactly the
            // sections chosen in pass 1.
            PackedSection<Tag> original = originals.get((int) Nbt.byteOr(section, "Y", (byte) 0));
            if (original == null) continue;

            store(Nbt.compound(section, "block_states").orElseThrow(),
                    original.replace(MissingBlocks::isMissing, PLACEHOLDER));
        }

        // Unknown block entities leave the copy; the stash keeps them with their positions.
        if (!missingEntities.isEmpty()) {
            ListTag kept = new ListTag();
            Nbt.compounds(Nbt.list(copy, "block_entities"))
                    .filter(Predicate.not(MissingBlocks::isMissingBlockEntity)).forEach(kept::add);
            copy.put("block_entities", kept);
        }

        long chunkPos = chunkKey(chunkTag);
        // Replaces any earlier stash for this chunk; a second load before a save discards the
        // first one's originals.
        STASHES.put(key(dimension, chunkPos), new Stash(originals, missingEntities));
        Worldsure.LOG.info("Kept {} section(s) and {} block entities of removed mods in chunk {} of {}",
                originals.size(), missingEntities.size(), chunkPos, dimension);

        return copy;
    }

    /** Packed chunk position from the tag's {@code xPos} and {@code zPos}. */
    private static long chunkKey(CompoundTag chunkTag) {
        // Missing xPos or zPos read as 0, so such chunks share the stash key of chunk 0, 0.
        return chunkKey(Nbt.intOr(chunkTag, "xPos", 0), Nbt.intOr(chunkTag, "zPos", 0));
    }

    /** The packed position {@code ChunkPos.pack} returns. */
    public static long chunkKey(int x, int z) {
        return ChunkPos.pack(x, z);
    }

    /**
     * To be called on a chunk tag about to be saved. Where a stashed section still holds
     * placeholders, the original blocks are written back there, and stashed block entities return
     * at placeholder positions. The stash is kept as long as placeholders remain in the chunk.
     */
    public static void restore(String dimension, CompoundTag chunkTag) {
        // Must build the key the same way as replaceMissing, otherwise the stash is never found.
        String key = key(dimension, chunkKey(chunkTag));
        Stash stash = STASHES.get(key);
        if (stash == null) return;

        Map<Integer, boolean[]> placeholders = new HashMap<>();
        Map<Integer, PackedSection<Tag>> stillNeeded = new HashMap<>();
        ListTag sections = Nbt.list(chunkTag, "sections");

        for (int i = 0; i < sections.size(); i++) {
            CompoundTag section = Nbt.compoundAt(sections, i);
            int y = Nbt.byteOr(section, "Y", (byte) 0);
            PackedSection<Tag> original = stash.sections().get(y);
            CompoundTag blockStates = Nbt.compound(section, "block_states").orElse(null);
            // Sections that are not in the stash, or that hold no block states, are left as saved.
            if (original == null || blockStates == null) continue;

            PackedSection<Tag> current = read(blockStates);

            // Only placeholders are replaced; blocks the player placed over them in the meantime
            // are kept.
            if (current.contains(MissingBlocks::isPlaceholder)) {
                boolean[] where = new boolean[PackedSection.SIZE];
                // Records placeholder positions before the restore call, since the block entity
                // check below needs them afterwards.
                for (int p = 0; p < where.length; p++) where[p] = isPlaceholder(current.get(p));
                placeholders.put(y, where);
                stillNeeded.put(y, original);

                store(blockStates, current.restore(MissingBlocks::isPlaceholder, original));
            }
        }

        // A stashed block entity returns only where its position still holds a placeholder.
        List<CompoundTag> entitiesKept = new ArrayList<>();
        ListTag blockEntities = Nbt.list(chunkTag, "block_entities");
        for (CompoundTag blockEntity : stash.blockEntities()) {
            int x = Nbt.intOr(blockEntity, "x", 0);
            int y = Nbt.intOr(blockEntity, "y", 0);
            int z = Nbt.intOr(blockEntity, "z", 0);

            boolean[] where = placeholders.get(y >> 4);
            // Index within the 16×16×16 section, Y-major then Z then X; for example x=17, y=35,
            // z=2 gives section 2 and index (3<<8)|(2<<4)|1 = 801.
            if (where == null || !where[((y & 15) << 8) | ((z & 15) << 4) | (x & 15)]) continue;

            // A copy is added so that the stashed tag stays unaltered if the stash is reused on a
            // later save.
            blockEntities.add(blockEntity.copy());
            entitiesKept.add(blockEntity);
        }

        // Attach the list when the chunk had none.
        if (!chunkTag.contains("block_entities") && !blockEntities.isEmpty()) {
            chunkTag.put("block_entities", blockEntities);
        }

        // The stash is kept while placeholders remain, because they reappear in the next save of a
        // reloaded chunk.
        if (stillNeeded.isEmpty()) {
            STASHES.remove(key);
        } else if (stillNeeded.size() != stash.sections().size() || entitiesKept.size() != stash.blockEntities().size()) {
            STASHES.put(key, new Stash(stillNeeded, entitiesKept));
        }
    }

    /**
     * Per namespace, read from a raw chunk tag: blocks [0], block entities [1] and items inside
     * block entities [2].
     */
    public static Map<String, long[]> count(CompoundTag chunkTag) {
        Map<String, long[]> counts = new HashMap<>();

        ListTag sections = Nbt.list(chunkTag, "sections");
        for (int i = 0; i < sections.size(); i++) {
            CompoundTag blockStates = Nbt.compound(Nbt.compoundAt(sections, i), "block_states").orElse(null);
            if (blockStates == null) continue;

            read(blockStates).countBy(tag -> namespace(blockId(tag)))
                    .forEach((namespace, n) -> counts.computeIfAbsent(namespace, k -> new long[3])[0] += n);
        }

        Nbt.compounds(Nbt.list(chunkTag, "block_entities"))
                .forEach(be -> counts.computeIfAbsent(namespace(Nbt.stringOrEmpty(be, "id")), k -> new long[3])[1]++);

        MissingItems.count(Nbt.list(chunkTag, "block_entities"))
                .forEach((namespace, n) -> counts.computeIfAbsent(namespace, k -> new long[3])[2] += n);

        return counts;
    }

    /** The namespace of an id; an id without one is taken as vanilla. */
    static String namespace(String id) {
        // The text before the first colon; "foo:bar" gives "foo", and "" gives "minecraft".
        int colon = id.indexOf(':');
        return colon < 0 ? "minecraft" : id.substring(0, colon);
    }

    public static void clear() {
        STASHES.clear();
    }
}
