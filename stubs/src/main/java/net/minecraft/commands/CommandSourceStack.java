// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and where replies go.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.function.Supplier;
import net.minecraft.client.main.Main;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class CommandSourceStack {
    private final Entity entity;
    private final ServerLevel level;
    private final int permissionLevel;

    public CommandSourceStack(Entity entity, ServerLevel level, int permissionLevel) {
        this.entity = entity;
        this.level = level;
        this.permissionLevel = permissionLevel;
    }

    // A player typing a command, with the op level the server's player list gives (4 for the singleplayer owner).
    public static CommandSourceStack of(ServerPlayer player) {
        return new CommandSourceStack(player, player.m_284548_(), player.f_8924_.m_6846_().permissionLevel(player));
    }

    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    public Entity m_81373_() {
        return entity;
    }

    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    public ServerLevel m_81372_() {
        return level;
    }

    // Success feedback reaches the player as a system chat message.
    public void m_288197_(Supplier<Component> message, boolean allowLogging) {
        Component text = message.get();
        if (entity instanceof ServerPlayer player) player.m_213846_(text);
        else Main.say("chat", text.getString());
    }

    // Failure feedback: shown to the player in red.
    public void m_81352_(Component message) {
        Main.error(message.getString());
    }
}
