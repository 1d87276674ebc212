package io.github.obretec.worldsure.mc;

import io.github.obretec.worldsure.ModInfo;

import java.nio.file.Path;
import java.util.List;

/**
 * The things common code needs from the loader it runs on.
 */
public interface Platform {

    String loaderName();

    Path gameDir();

    /**
     * The loader's config directory.
     */
    Path configDir();

    /**
     * The mods installed in this game.
     */
    List<ModInfo> installedMods();

    /**
     * Null until a loader calls set; every call site assumes set ran first.
     */
    static Platform get() {
        return Holder.instance;
    }

    static void set(Platform platform) {
        Holder.instance = platform;
    }

    final class Holder {
        /**
         * Not volatile, so set is expected to run before other threads read it.
         */
        private static Platform instance;

        private Holder() {
        }
    }
}
