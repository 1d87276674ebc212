package io.github.obretec.worldsure;

import java.util.Objects;

/**
 * One mod: id and version, nothing else.
 */
public record ModInfo(String id, String version) {

    /**
     * Both fields are required; a null id or version throws NullPointerException at construction.
     */
    public ModInfo {
        Objects.requireNonNull(id, "id");
        Objects.requireNonNull(version, "version");
    }
}
