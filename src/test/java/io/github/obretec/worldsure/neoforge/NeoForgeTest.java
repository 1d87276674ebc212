/*
 * Passes if Game.playOn completes a play-through on the NeoForge loader without throwing.
 */
package io.github.obretec.worldsure.neoforge;

import io.github.obretec.worldsure.Game;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NeoForgeTest {
    @Test
    void worldsureRunsOnNeoForge(@TempDir Path dir) throws IOException {
        Game.playOn("neoforge", dir);
    }
}
