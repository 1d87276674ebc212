// Stand-in for Minecraft's Identifier: a namespaced id such as minecraft:stone.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    public static final String DEFAULT_NAMESPACE = "minecraft";

    public Identifier {
        if (!valid(namespace, path)) {
            throw new IllegalArgumentException("Invalid identifier " + namespace + ":" + path);
        }
    }

    private static boolean valid(String namespace, String path) {
        return namespace != null && namespace.matches("[a-z0-9_.-]+") && path != null && path.matches("[a-z0-9_./-]+");
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    /** The id in the text, with minecraft's namespace when it names none; null when it is no valid id. */
    public static Identifier tryParse(String text) {
        int colon = text.indexOf(':');
        // Text opening with a colon gives null here; Minecraft takes namespace minecraft.
        String namespace = colon < 0 ? DEFAULT_NAMESPACE : text.substring(0, colon);
        String path = text.substring(colon + 1);
        return valid(namespace, path) ? new Identifier(namespace, path) : null;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
