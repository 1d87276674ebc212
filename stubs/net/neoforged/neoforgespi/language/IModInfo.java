// Stand-in for NeoForge's IModInfo: a loaded mod's id and version.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();

    Object getVersion();

    static IModInfo of(String id, String version) {
        return new IModInfo() {
            @Override
            public String getModId() {
                return id;
            }

            @Override
            public Object getVersion() {
                // NeoForge returns an ArtifactVersion here, not the plain string.
                return version;
            }
        };
    }
}
