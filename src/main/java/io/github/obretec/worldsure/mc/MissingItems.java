package io.github.obretec.worldsure.mc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;

/**
 * Keeps item stacks of items that are no longer registered. A world can hold stacks
 * almost anywhere, so whole tags are walked for them.
 *
 * <p>On load each unknown stack is swapped for a placeholder stack that carries the
 * original stack in its custom data; on save placeholders are swapped back to the
 * original stacks. {@link #count} tallies stacks per namespace.
 *
 * @see MissingBlocks
 * @see MissingEntities
 */
public final class MissingItems {

    /**
     * The registry key of the placeholder item stored in place of a stack of an item
     * that is no longer registered, carrying the real stack in
     * {@code components:{minecraft:custom_data:{worldsure_original:{...}}}}
     */
    public static final ResourceKey<Item> KEY =
            ResourceKey.create(Registries.ITEM, Identifier.fromNamespaceAndPath("worldsure", "missing_item"));

    /**
     * The id string placeholders are stored and recognised by; it must name the same item as KEY.
     */
    public static final String PLACEHOLDER_ID = "worldsure:missing_item";
    static final String ORIGINAL = "worldsure_original";
    private static final String COUNT = "count";
    private static final String DATA = "components";
    private static final String CUSTOM_DATA = "minecraft:custom_data";

    /**
     * Set once a wrap has made or kept at least one placeholder: only then can saves
     * hold placeholder stacks to turn back into the real thing.
     */
    private volatile static boolean active;

    private MissingItems() {
    }

    /**
     * The placeholder item we register, with its registry key set and a stack size of one.
     */
    public static Item create() {
        // Stacks of one match the count of 1 written into every placeholder.
        return new MissingItem(new Item.Properties().setId(KEY).stacksTo(1));
    }

    /**
     * Whether this NBT compound is an item stack
     * <p>
     * Stacks look like {@code {Slot?, id, count|Count}}, while entities and block entities
     * also store a string id, but have a {@code Pos}, {@code UUID} or {@code x} key.
     */
    static boolean isStack(CompoundTag tag) {
        // All three exclusions are needed: without them a mob or block entity whose compound also
        // has a count key would be taken for a stack and replaced.
        return tag.get("id") instanceof StringTag
                && (tag.get(COUNT) instanceof NumericTag || tag.get("Count") instanceof NumericTag)
                && !tag.contains("Pos") && !tag.contains("UUID") && !tag.contains("x");
    }

    /**
     * Whether the stack's id is something this game no longer has
     */
    private static boolean isUnknownItem(String id) {
        return MissingBlocks.isUnknown(id, BuiltInRegistries.ITEM);
    }

    private static boolean isPlaceholder(CompoundTag stack) {
        return PLACEHOLDER_ID.equals(Nbt.stringOrEmpty(stack, "id"));
    }

    /**
     * The stack a placeholder carries in its custom data, or {@code null} if it carries none.
     */
    static CompoundTag original(CompoundTag placeholder) {
        CompoundTag data = Nbt.compound(placeholder, DATA).orElse(null);
        if (data != null) data = Nbt.compound(data, CUSTOM_DATA).orElse(null);
        return data == null ? null : Nbt.compound(data, ORIGINAL).orElse(null);
    }

    static CompoundTag placeholderFor(CompoundTag stack) {
        CompoundTag original = stack.copy();
        CompoundTag placeholder = new CompoundTag();
        placeholder.putString("id", PLACEHOLDER_ID);
        placeholder.putInt(COUNT, 1); // the real count stays in the original
        CompoundTag custom = new CompoundTag();
        custom.put(ORIGINAL, original);
        CompoundTag components = new CompoundTag();
        components.put(CUSTOM_DATA, custom);
        placeholder.put(DATA, components);
        copySlot(stack, placeholder);
        return placeholder;
    }

    /**
     * Transfers the slot keys ({@code Slot} or {@code slot}) from one stack compound to
     * another, removing them from the target where the source has none.
     */
    private static void copySlot(CompoundTag from, CompoundTag to) {
        for (String key : new String[]{"Slot", "slot"}) {
            Tag slot = from.get(key);
            if (slot != null) to.put(key, slot.copy());
            else to.remove(key);
        }
    }

    /**
     * Returns the input tag itself when nothing changed, and a new tree otherwise; the input is
     * never modified.
     */
    public static CompoundTag wrap(CompoundTag tag) {
        if (tag == null) return null;
        // A one-element array lets the recursion bump a shared counter.
        int[] made = new int[1];
        Tag out = wrap(tag, made);
        if (made[0] > 0) active = true; // only now we can need the rewrite on saving
        return (CompoundTag) out;
    }

    private static Tag wrap(Tag tag, int[] made) {
        if (tag instanceof CompoundTag compound) {
            if (isStack(compound)) {
                String id = Nbt.stringOrEmpty(compound, "id");
                // Unknown is checked before the placeholder case, so a placeholder id only reaches
                // the next branch while the placeholder item is registered.
                if (isUnknownItem(id)) {
                    made[0]++;
                    return placeholderFor(compound);
                }
                // A placeholder whose original is known again is restored on load; one still
                // unknown is kept and still counts, so saves keep being rewritten.
                if (PLACEHOLDER_ID.equals(id)) {
                    CompoundTag original = original(compound);
                    if (original != null && !isUnknownItem(Nbt.stringOrEmpty(original, "id"))) {
                        CompoundTag back = original.copy();
                        copySlot(compound, back);
                        // Recursing on the restored stack also wraps unknown stacks inside it,
                        // such as a container's contents.
                        return wrap(back, made); // stacks nested in the original may still be unknown
                    }
                    made[0]++;
                    // A placeholder without an original also stays and counts as made.
                    return compound;
                }
            }
            // Copy-on-write: untouched subtrees are shared with the input, and only compounds with
            // a changed child are copied.
            CompoundTag copy = null;
            // Keys are snapshotted because the loop may replace children.
            for (String key : keys(compound)) {
                Tag child = compound.get(key);
                Tag changed = wrap(child, made);
                if (changed != child) {
                    if (copy == null) copy = shallowCopy(compound);
                    copy.put(key, changed);
                }
            }
            return copy == null ? compound : copy;
        }
        if (tag instanceof ListTag list) {
            ListTag copy = null;
            for (int i = 0; i < list.size(); i++) {
                Tag child = list.get(i);
                Tag changed = wrap(child, made);
                if (changed != child) {
                    if (copy == null) copy = list.copy();
                    copy.set(i, changed);
                }
            }
            return copy == null ? list : copy;
        }
        return tag;
    }

    /**
     * Unlike wrap, this rewrites the tag in place and returns the same instance.
     */
    public static CompoundTag unwrap(CompoundTag tag) {
        // When no wrap in this session made or kept a placeholder, saves have none to restore, so
        // the walk is skipped.
        if (active && tag != null) {
            if (isPlaceholder(tag)) {
                CompoundTag original = original(tag);
                // The root cannot be swapped in a parent, so its contents are replaced instead,
                // keeping the placeholder's slot.
                if (original != null) replaceContents(tag, original); // the tag itself is a placeholder
            } else {
                unwrapChildren(tag);
            }
        }
        return tag;
    }

    /**
     * Walks a compound's children and swaps in any placeholder stacks they carry, recursively,
     * as mobs can hold equipment and items and they can hold other containers, and so on
     */
    private static void unwrapChildren(Tag tag) {
        if (tag instanceof CompoundTag compound) {
            for (String key : keys(compound)) {
                Tag child = compound.get(key);
                CompoundTag back = carried(child);
                // A restored stack is not walked further, as the original already holds its nested
                // stacks as they were.
                if (back != null) compound.put(key, back);
                else unwrapChildren(child);
            }
        } else if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) {
                Tag child = list.get(i);
                CompoundTag back = carried(child);
                if (back != null) list.set(i, back);
                else unwrapChildren(child);
            }
        }
    }

    /**
     * The real stack, with the placeholder's slot, that a child placeholder stack carries,
     * or {@code null} if the child is not a placeholder stack carrying one.
     */
    private static CompoundTag carried(Tag tag) {
        // Both checks are needed: the id alone could match a compound that is not a stack.
        if (tag instanceof CompoundTag compound
                && isPlaceholder(compound) && isStack(compound)) {
            CompoundTag original = original(compound);
            if (original != null) {
                CompoundTag back = original.copy();
                copySlot(compound, back);
                return back;
            }
        }
        return null;
    }

    /**
     * Puts {@code original}'s content into {@code target}, with {@code target} keeping its slot
     */
    private static void replaceContents(CompoundTag target, CompoundTag original) {
        // Copied so the placeholder's own original is not shared into the result.
        CompoundTag back = original.copy();
        copySlot(target, back);
        // Keys are snapshotted, since removing while iterating the live key set would fail.
        for (String key : keys(target)) target.remove(key);
        for (String key : keys(back)) target.put(key, back.get(key));
    }

    public static Map<String, Long> count(Tag tag) {
        Map<String, Long> counts = new HashMap<>();
        countInto(tag, counts);
        return counts;
    }

    /**
     * Counts every stack, known or not, by namespace of its id; a placeholder counts as the stack
     * it carries.
     */
    private static void countInto(Tag tag, Map<String, Long> counts) {
        if (tag instanceof CompoundTag compound) {
            if (isStack(compound)) {
                CompoundTag original = isPlaceholder(compound) ? original(compound) : null;
                CompoundTag stack = original != null ? original : compound;
                counts.merge(MissingBlocks.namespace(Nbt.stringOrEmpty(stack, "id")), stackSize(stack), Long::sum);
                // Children of the real stack are counted, not the placeholder's, so the original
                // is not counted twice through the custom data.
                countChildren(stack, counts);
                return;
            }
            countChildren(compound, counts);
        } else if (tag instanceof ListTag list) {
            for (int i = 0; i < list.size(); i++) countInto(list.get(i), counts);
        }
    }

    /**
     * A missing, non-numeric, zero or negative count counts as 1; the lowercase key wins when both
     * exist.
     */
    static long stackSize(CompoundTag stack) {
        Tag count = stack.get(COUNT) != null ? stack.get(COUNT) : stack.get("Count");
        if (count instanceof NumericTag number) return Math.max(1, number.longValue());
        return 1;
    }

    private static void countChildren(CompoundTag compound, Map<String, Long> counts) {
        for (String key : keys(compound)) {
            // The id string is skipped; only nested compounds and lists can hold stacks.
            if (!key.equals("id")) countInto(compound.get(key), counts);
        }
    }

    private static List<String> keys(CompoundTag tag) {
        return new ArrayList<>(tag.keySet());
    }

    private static CompoundTag shallowCopy(CompoundTag tag) {
        CompoundTag copy = new CompoundTag();
        for (String key : keys(tag)) copy.put(key, tag.get(key));
        return copy;
    }

    /**
     * Forgets that placeholders were made, at the end of a session.
     */
    public static void clear() {
        active = false;
    }
}
