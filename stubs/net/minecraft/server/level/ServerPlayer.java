// Stand-in for Minecraft's ServerPlayer: a player in a level, whose system messages go to their chat.
package net.minecraft.server.level;

import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity {
    private final ServerLevel level;
    private final Consumer<Component> chat;

    public ServerPlayer(ServerLevel level, Consumer<Component> chat) {
        this.level = level;
        this.chat = chat;
    }

    public ServerLevel level() {
        return level;
    }

    public MinecraftServer getServer() {
        return level.getServer();
    }

    public void sendSystemMessage(Component message) {
        chat.accept(message);
    }
}
