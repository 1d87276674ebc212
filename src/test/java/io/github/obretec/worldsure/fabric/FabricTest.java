/*
 * Runs the shared playOn check through Fabric's events, then relaunches to check which mods
 * Worldsure sees. Only top-level mods are listed: the java entry and a mod nested inside outer are
 * left out, leaving outer alone.
 */
package io.github.obretec.worldsure.fabric;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.obretec.worldsure.Game;
import io.github.obretec.worldsure.ModInfo;
import io.github.obretec.worldsure.mc.Platform;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;
import net.fabricmc.loader.api.ModContainer;
import net.fabricmc.loader.api.Version;
import net.fabricmc.loader.api.metadata.ModMetadata;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FabricTest {
    @Test
    void worldsureRunsOnFabricWithTopLevelModsOnly(@TempDir Path dir) throws IOException {
        Game.playOn("fabric", dir);

        ModContainer outer = new ModContainer("outer", "2.0");
        // inner's container has outer as its parent, so it is nested and not listed.
        FabricLoader.launch(dir, dir.resolve("config"), List.of(outer, new ModContainer("java", "17"),
                new ModContainer(new ModMetadata("inner", new Version("1.0")), Optional.of(outer))));
        assertEquals(List.of(new ModInfo("outer", "2.0")), Platform.get().installedMods());
    }
}
