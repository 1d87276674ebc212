/*
 * Builds NBT tags shaped like saved chunks, block entities, item stacks and entity chunks, so
 * tests can feed them to the mod's hooks and read blocks back out. The section builder and the
 * blocks reader both go through PackedSection with the same last argument, 15, so a section built
 * here reads back position for position. Each builder hands its varargs to list, which keeps their
 * order.
 */
package io.github.obretec.worldsure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.IntArrayTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;

/** Chunk, entity and item tags built as the game saves them. */
public final class Chunks {
    /**
     * Only static builders; no instance is made.
     */
    private Chunks() {
    }

    /**
     * Sections go into the list in the order given, so blocks(chunk, i) reads the i-th argument.
     */
    public static CompoundTag chunk(int x, int z, CompoundTag... sections) {
        CompoundTag chunk = new CompoundTag();
        chunk.putInt("xPos", x);
        chunk.putInt("zPos", z);
        chunk.put("sections", list(sections));
        return chunk;
    }

    /** A section at height y whose first n positions hold one block and the others another. */
    public static CompoundTag section(int y, String base, String other, int n) {
        // With n at 0 or below every position holds base; with n at SIZE or above every position
        // holds other.
        List<Tag> blocks = new ArrayList<>();
        for (int i = 0; i < PackedSection.SIZE; i++) {
            CompoundTag state = new CompoundTag();
            state.putString("Name", i < n ? other : base);
            blocks.add(state);
        }
        PackedSection<Tag> packed = PackedSection.of(blocks);
        CompoundTag states = new CompoundTag();
        states.put("palette", list(packed.palette().toArray(Tag[]::new)));
        // pack can return null, and then no data array is stored; blocks turns the missing array
        // back into null for unpack.
        long[] data = packed.pack(15);
        if (data != null) states.put("data", new LongArrayTag(data));
        CompoundTag section = new CompoundTag();
        // The height is cast to a byte, so a y outside -128..127 wraps around.
        section.putByte("Y", (byte) y);
        section.put("block_states", states);
        return section;
    }

    /** The block id at each position of the chunk's i-th section. */
    public static List<String> blocks(CompoundTag chunk, int i) {
        // An index past the end gets an empty compound, which then throws, as does a section
        // without block_states.
        CompoundTag states = chunk.getListOrEmpty("sections").getCompoundOrEmpty(i).getCompound("block_states").orElseThrow();
        PackedSection<Tag> section = PackedSection.unpack(states.getListOrEmpty("palette"), states.getLongArray("data").orElse(null), 15);
        List<String> ids = new ArrayList<>();
        for (int p = 0; p < PackedSection.SIZE; p++) {
            Tag entry = section.get(p);
            // Palette entries may be plain strings or compounds with a Name; any other tag type
            // fails the cast.
            ids.add(entry instanceof StringTag s ? s.value() : ((CompoundTag) entry).getString("Name").orElseThrow());
        }
        return ids;
    }

    public static void blockEntities(CompoundTag chunk, CompoundTag... blockEntities) {
        chunk.put("block_entities", list(blockEntities));
    }

    public static CompoundTag blockEntity(String id, int x, int y, int z, CompoundTag... items) {
        CompoundTag blockEntity = new CompoundTag();
        blockEntity.putString("id", id);
        blockEntity.putInt("x", x);
        blockEntity.putInt("y", y);
        blockEntity.putInt("z", z);
        blockEntity.put("Items", list(items));
        return blockEntity;
    }

    /**
     * Slot is always 0, so several stacks given to one block entity share that slot.
     */
    public static CompoundTag stack(String id, int count) {
        CompoundTag stack = new CompoundTag();
        stack.putByte("Slot", (byte) 0);
        stack.putString("id", id);
        stack.putInt("count", count);
        return stack;
    }

    public static CompoundTag entity(String id, CompoundTag... passengers) {
        CompoundTag entity = new CompoundTag();
        entity.putString("id", id);
        // The UUID comes from the id's hash plus fixed numbers, so two entities with the same id
        // get the same UUID.
        entity.put("UUID", new IntArrayTag(new int[] {id.hashCode(), 1, 2, 3}));
        if (passengers.length > 0) entity.put("Passengers", list(passengers));
        return entity;
    }

    /** An entity chunk as the game saves it. */
    public static CompoundTag entities(int x, int z, CompoundTag... entities) {
        CompoundTag chunk = new CompoundTag();
        chunk.put("Position", new IntArrayTag(new int[] {x, z}));
        chunk.put("Entities", list(entities));
        return chunk;
    }

    public static ListTag list(Tag... tags) {
        ListTag list = new ListTag();
        list.addAll(List.of(tags));
        return list;
    }
}
