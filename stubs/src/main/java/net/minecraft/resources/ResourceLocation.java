// Stand-in for Minecraft's ResourceLocation: an id written namespace:path.
package net.minecraft.resources;

public record ResourceLocation(String namespace, String path) {
    /** An id with no namespace is in "minecraft". */
    public static ResourceLocation parse(String id) {
        int colon = id.indexOf(':');
        // No character check here, unlike Minecraft, which throws.
        return colon < 0 ? withDefaultNamespace(id) : new ResourceLocation(id.substring(0, colon), id.substring(colon + 1));
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return new ResourceLocation("minecraft", path);
    }

    public String getNamespace() {
        return namespace;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
