package io.github.obretec.worldsure;

import java.io.IOException;
import java.nio.file.Path;

/**
 * A data file was written by a newer Worldsure than this one.
 */
public final class NewerFormatException extends IOException {

    private final int found;

    private final int known;

    public NewerFormatException(Path file, int found, int known) {
        // The message names the file and both formats, so it can be shown to the player as is.
        super(file + " has format " + found + ", written by a newer Worldsure; this one reads formats up to " + known);
        this.found = found;
        this.known = known;
    }

    /** The format found in the file. */
    public int found() {
        return found;
    }

    /** The newest format this Worldsure still reads. */
    public int known() {
        return known;
    }
}
