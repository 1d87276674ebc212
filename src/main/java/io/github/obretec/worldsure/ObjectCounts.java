package io.github.obretec.worldsure;

/**
 * How much a mod has in a world: blocks, block entities, entities and items.
 */
public record ObjectCounts(long blocks, long blockEntities, long entities, long items) {

    public static final ObjectCounts ZERO = new ObjectCounts(0, 0, 0, 0);

    /** Three counts, no items. */
    public ObjectCounts(long blocks, long blockEntities, long entities) {
        // Callers that do not count items get zero items.
        this(blocks, blockEntities, entities, 0);
    }

    /**
     * The sum is taken field by field, with no check for overflow.
     */
    public ObjectCounts plus(ObjectCounts other) {
        return new ObjectCounts(
                blocks + other.blocks,
                blockEntities + other.blockEntities,
                entities + other.entities,
                items + other.items);
    }

    public boolean isZero() {
        return blocks == 0 && blockEntities == 0 && entities == 0 && items == 0;
    }
}
