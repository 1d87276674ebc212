/*
 * Runs the shared playOn check through the Forge loader's events.
 */
package io.github.obretec.worldsure.forge;

import io.github.obretec.worldsure.Game;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForgeTest {
    @Test
    void worldsureRunsOnForge(@TempDir Path dir) throws IOException {
        Game.playOn("forge", dir);
    }
}
