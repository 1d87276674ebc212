// Stand-in for Forge's IModInfo: a loaded mod's id and version.
package net.minecraftforge.forgespi.language;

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
                // Forge returns an ArtifactVersion here, not the plain string.
                return version;
            }
        };
    }
}
