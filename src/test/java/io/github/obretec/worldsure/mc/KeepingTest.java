/*
 * Checks that blocks, block entities, entities and items from a mod that is no longer registered
 * are swapped out when a tag is read and put back when it is saved. One Game.launch lists only
 * minecraft, so every id in the gone namespace counts as removed. MissingBlocks and
 * MissingEntities keep what they take out, looked up by dimension and chunk, until a later restore
 * call puts it back, so each of those tests reads before it restores. MissingItems instead carries
 * the removed stack inside a placeholder item. The entity test drives the storage mixin's callback
 * by reflection through Game.call.
 */
package io.github.obretec.worldsure.mc;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.obretec.worldsure.Chunks;
import io.github.obretec.worldsure.Game;
import io.github.obretec.worldsure.mc.mixin.SimpleRegionStorageMixin;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.core.component.DataComponents;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A removed mod's blocks, entities and items, kept on chunk tags built as the game saves them. */
class KeepingTest {
    /**
     * The dimension id that block and entity calls take along with the chunk, so a restore finds
     * what the matching read kept.
     */
    private static final String OVERWORLD = "minecraft:overworld";

    /**
     * Launched once for all tests, so state kept by MissingBlocks and MissingEntities is shared;
     * the tests keep apart by using different chunk positions (1,2), (5,5), (4,-7) or another
     * dimension.
     */
    @BeforeAll
    static void load(@TempDir Path dir) {
        Game.launch(dir, "minecraft=1.21");
    }

    private static List<String> ids(ListTag tags) {
        return tags.compoundStream().map(tag -> tag.getString("id").orElse("")).toList();
    }

    @Test
    void removedModsBlocksBecomePlaceholdersAndAreWrittenBackOnSave() {
        // Chunk (1,2) covers x 16 to 31 and z 32 to 47; section -1 covers y -16 to -1 and starts
        // with 300 gone:ore, then stone, so both block entities at y -16 fall inside it.
        CompoundTag saved = Chunks.chunk(1, 2, Chunks.section(-1, "minecraft:stone", "gone:ore", 300));
        Chunks.blockEntities(saved, Chunks.blockEntity("gone:box", 17, -16, 32), Chunks.blockEntity("minecraft:chest", 18, -16, 32));
        // A copy taken before the read, so the next assert can show that replaceMissing leaves its
        // argument untouched and returns a separate tag.
        CompoundTag original = saved.copy();

        CompoundTag loaded = MissingBlocks.replaceMissing(OVERWORLD, saved);
        assertEquals(original, saved);
        List<String> blocks = Chunks.blocks(loaded, 0);
        // The 300 removed blocks become placeholders one for one and index 300 keeps its stone, so
        // block positions are unchanged.
        assertEquals(Collections.nCopies(300, "worldsure:missing_block"), blocks.subList(0, 300));
        assertEquals("minecraft:stone", blocks.get(300));
        assertEquals(List.of("minecraft:chest"), ids(loaded.getListOrEmpty("block_entities")));

        // restore works on the tag in place: the placeholders turn back into gone:ore, and the
        // kept block entity is appended after the chest.
        MissingBlocks.restore(OVERWORLD, loaded);
        assertEquals(Chunks.blocks(original, 0), Chunks.blocks(loaded, 0));
        assertEquals(List.of("minecraft:chest", "gone:box"), ids(loaded.getListOrEmpty("block_entities")));
        // A chunk with nothing from a removed mod gives null rather than a copy.
        assertNull(MissingBlocks.replaceMissing(OVERWORLD, Chunks.chunk(0, 0, Chunks.section(0, "minecraft:stone", "minecraft:dirt", 9))));
    }

    @Test
    void placeholdersThePlayerReplacedStayReplacedAndTheirBlockEntitiesGo() {
        // Chunk (5,5) starts at x 80, z 80; the two gone:ore blocks are indices 0 and 1 (x 80 and
        // 81, since x runs fastest in a section), each with a box above it in the list.
        CompoundTag saved = Chunks.chunk(5, 5, Chunks.section(0, "minecraft:stone", "gone:ore", 2));
        Chunks.blockEntities(saved, Chunks.blockEntity("gone:box", 80, 0, 80), Chunks.blockEntity("gone:box", 81, 0, 80));
        CompoundTag loaded = MissingBlocks.replaceMissing(OVERWORLD, saved);

        // The player mined the first placeholder and put dirt there.
        CompoundTag played = Chunks.chunk(5, 5, Chunks.section(0, "minecraft:dirt", "worldsure:missing_block", 1));
        // restore changes its argument, so it runs on a copy and played stays as it was for the
        // last check.
        CompoundTag firstSave = played.copy();
        MissingBlocks.restore(OVERWORLD, firstSave);
        List<String> blocks = Chunks.blocks(firstSave, 0);
        // Index 0 still held a placeholder and gets gone:ore back; index 1 now holds dirt, so it
        // stays dirt and the box kept for x 81 is dropped, leaving only the one at x 80.
        assertEquals(List.of("gone:ore", "minecraft:dirt", "minecraft:dirt"), blocks.subList(0, 3));
        assertEquals(List.of("gone:box"), ids(firstSave.getListOrEmpty("block_entities")));
        assertEquals(80, firstSave.getListOrEmpty("block_entities").getCompoundOrEmpty(0).getIntOr("x", -1));

        // Once a save finds no placeholder left, the stash is gone.
        MissingBlocks.restore(OVERWORLD, Chunks.chunk(5, 5, Chunks.section(0, "minecraft:dirt", "minecraft:dirt", 0)));
        // The previous restore found no placeholder in chunk (5,5) and dropped what was kept for
        // it, so this one has nothing to put back and index 0 stays a placeholder.
        MissingBlocks.restore(OVERWORLD, played);
        assertEquals("worldsure:missing_block", Chunks.blocks(played, 0).get(0));
    }

    @Test
    void removedModsEntitiesAreSetAsideWhenReadAndWrittenBackOnSave() throws ReflectiveOperationException {
        // An anonymous subclass gives a mixin instance; track registers this instance for the
        // overworld, which is what lets the callback act on it.
        SimpleRegionStorageMixin storage = new SimpleRegionStorageMixin() { };
        MissingEntities.track(storage, OVERWORLD);
        CompoundTag read = Chunks.entities(4, -7, Chunks.entity("gone:beast", Chunks.entity("minecraft:zombie")), Chunks.entity("minecraft:pig"));
        var cir = new CallbackInfoReturnable<>("read", true, CompletableFuture.completedFuture(Optional.of(read)));
        // Calls the mixin method by name with a null first argument and cir, as the read hook
        // would; it replaces cir's result with a future of the tag without the removed entity.
        Game.call(storage, SimpleRegionStorageMixin.class, "worldsure$keepMissingEntities", null, cir);

        CompoundTag loaded = cir.getReturnValue().join().orElseThrow();
        // The beast leaves together with the zombie it carries; only the pig stays.
        assertEquals(List.of("minecraft:pig"), ids(loaded.getListOrEmpty("Entities")));
        // The kept beast is appended after the loaded entities, with its zombie passenger still
        // attached.
        CompoundTag saved = MissingEntities.restore(OVERWORLD, 4, -7, loaded.copy());
        assertEquals(List.of("minecraft:pig", "gone:beast"), ids(saved.getListOrEmpty("Entities")));
        assertEquals(List.of("minecraft:zombie"), ids(saved.getListOrEmpty("Entities").getCompoundOrEmpty(1).getListOrEmpty("Passengers")));
        // An emptied chunk is still saved with the kept entities.
        CompoundTag emptied = MissingEntities.restore(OVERWORLD, 4, -7, null);
        assertEquals(List.of("gone:beast"), ids(emptied.getListOrEmpty("Entities")));
        assertTrue(emptied.contains("DataVersion"));

        // A storage no entity storage registered, such as a chunk storage, is left alone.
        var other = new CallbackInfoReturnable<>("read", true, CompletableFuture.completedFuture(Optional.of(read)));
        // A second, untracked instance: its result stays the very same tag object.
        Game.call(new SimpleRegionStorageMixin() { }, SimpleRegionStorageMixin.class, "worldsure$keepMissingEntities", null, other);
        assertSame(read, other.getReturnValue().join().orElseThrow());
    }

    @Test
    void removedModsRidersOfAKnownEntityAreSetAsideAndTheMountStays() {
        CompoundTag saved = Chunks.entities(0, 0, Chunks.entity("minecraft:horse",
                Chunks.entity("gone:jockey", Chunks.entity("minecraft:pig")), Chunks.entity("minecraft:zombie")));
        // keepMissing searches passengers too: the jockey is cut from the horse together with the
        // pig riding it, while the horse keeps its zombie.
        CompoundTag loaded = MissingEntities.keepMissing("minecraft:the_nether", saved);
        CompoundTag horse = loaded.getListOrEmpty("Entities").getCompoundOrEmpty(0);
        assertEquals("minecraft:horse", horse.getString("id").orElseThrow());
        assertEquals(List.of("minecraft:zombie"), ids(horse.getListOrEmpty("Passengers")));

        CompoundTag restored = MissingEntities.restore("minecraft:the_nether", 0, 0, loaded.copy());
        // The kept jockey comes back at the top level after the horse, not as the horse's
        // passenger.
        assertEquals(List.of("minecraft:horse", "gone:jockey"), ids(restored.getListOrEmpty("Entities")));
        CompoundTag known = Chunks.entities(1, 1, Chunks.entity("minecraft:pig"));
        // With nothing to remove, keepMissing returns its argument itself.
        assertSame(known, MissingEntities.keepMissing("minecraft:the_nether", known));
    }

    @Test
    void removedModsItemsArePlaceholdersShowingWhatTheyCarryUntilTheModReturns() {
        CompoundTag chest = Chunks.blockEntity("minecraft:chest", 0, 64, 0, Chunks.stack("gone:gem", 3), Chunks.stack("minecraft:stick", 2));
        // The gone:gem stack in slot 0 becomes one placeholder with count 1, whatever its count
        // was, and the removed stack is recorded in the placeholder's custom_data.
        CompoundTag loaded = MissingItems.wrap(chest);
        CompoundTag placeholder = loaded.getListOrEmpty("Items").getCompoundOrEmpty(0);
        assertEquals("worldsure:missing_item", placeholder.getString("id").orElseThrow());
        assertEquals(1, placeholder.getIntOr("count", 0));
        assertEquals(0, placeholder.getByteOr("Slot", (byte) -1));

        Item item = BuiltInRegistries.ITEM.getValue(Identifier.fromNamespaceAndPath("worldsure", "missing_item"));
        ItemStack stack = new ItemStack(item, 1);
        // Builds the stack the game would make from that placeholder, copying over its
        // custom_data.
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(placeholder.getCompound("components").orElseThrow()
                .getCompound("minecraft:custom_data").orElseThrow()));
        List<Component> tooltip = new ArrayList<>();
        item.appendHoverText(stack, Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, tooltip::add, TooltipFlag.NORMAL);
        // The first tooltip line names the carried id and its count of 3; there are two lines in
        // all.
        assertEquals("gone:gem ×3", tooltip.get(0).getString());
        assertEquals(2, tooltip.size());
        List<Component> empty = new ArrayList<>();
        item.appendHoverText(new ItemStack(item, 1), Item.TooltipContext.EMPTY, TooltipDisplay.DEFAULT, empty::add, TooltipFlag.NORMAL);
        // A placeholder with no custom data shows a single line.
        assertEquals(1, empty.size());

        // unwrap gives back a tag equal to the chest before wrap; count sums the hidden items by
        // namespace, giving 3 for gone.
        CompoundTag saved = MissingItems.unwrap(loaded.copy());
        assertEquals(chest, saved);
        assertEquals(3L, MissingItems.count(loaded).get("gone"));

        // Once gone:gem is registered the mod counts as present, so wrap turns the placeholder
        // back into the real stack.
        BuiltInRegistries.ITEM.add(Identifier.fromNamespaceAndPath("gone", "gem"), new Item(new Item.Properties()));
        assertEquals(chest, MissingItems.wrap(loaded));
    }
}
