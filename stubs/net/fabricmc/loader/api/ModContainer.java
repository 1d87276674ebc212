// Stand-in for Fabric Loader's ModContainer: a loaded mod, maybe nested in another mod's jar.
package net.fabricmc.loader.api;

import java.util.Optional;

import net.fabricmc.loader.api.metadata.ModMetadata;

public record ModContainer(ModMetadata getMetadata, Optional<ModContainer> getContainingMod) {
    public ModContainer(String id, String version) {
        this(new ModMetadata(id, new Version(version)), Optional.empty());
    }
}
