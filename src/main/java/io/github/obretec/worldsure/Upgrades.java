package io.github.obretec.worldsure;

import java.util.List;
import java.util.function.UnaryOperator;

/**
 * Per-step format migrations applied as a pure function chain.
 *
 * @param <T> the current (fully migrated) data form -- each step maps T to T
 */
public final class Upgrades<T> {

    private final int current;

    private final List<UnaryOperator<T>> steps;

    public Upgrades(int current, List<UnaryOperator<T>> steps) {
        // There is one step per format transition: step k upgrades format k to k + 1. Format 3
        // therefore needs exactly two steps.
        if (current < 1 || steps.size() != current - 1) {
            throw new IllegalArgumentException("Format " + current + " needs " + (current - 1) + " upgrade steps, got " + steps.size());
        }
        this.current = current;
        this.steps = List.copyOf(steps);
    }

    public int current() {
        return current;
    }

    /**
     * Migrates data written in an older or the current format to the current one.
     *
     * <p>Formats below 1 or above the current one are rejected.
     */
    public T apply(T data, int from) {
        if (from < 1 || from > current) {
            throw new IllegalArgumentException("Cannot upgrade format " + from + " to " + current);
        }
        T upgraded = data;
        // Data already in the current format passes through without any step being run.
        for (int format = from; format < current; format++) {
            upgraded = steps.get(format - 1).apply(upgraded);
        }
        return upgraded;
    }
}
