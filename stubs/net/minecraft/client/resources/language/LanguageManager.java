// Stand-in for Minecraft's LanguageManager: the language the player picked.
package net.minecraft.client.resources.language;

public record LanguageManager(String getSelected) {
}
