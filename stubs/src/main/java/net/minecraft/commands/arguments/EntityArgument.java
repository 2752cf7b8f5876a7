// Stand-in for Minecraft's EntityArgument: a player selector (@s, @a, @p, @r or a player's name).
package net.minecraft.commands.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.Collection;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.selector.EntitySelector;
import net.minecraft.server.level.ServerPlayer;

public class EntityArgument implements ArgumentType<EntitySelector> {
    private EntityArgument() {
    }

    public static EntityArgument m_91470_() {
        return new EntityArgument();
    }

    public static Collection<ServerPlayer> m_91477_(CommandContext<CommandSourceStack> context, String name) throws CommandSyntaxException {
        List<ServerPlayer> players = context.getArgument(name, EntitySelector.class).findPlayers(context.getSource());
        if (players.isEmpty()) throw new CommandSyntaxException("No player was found");
        return players;
    }

    @Override
    public EntitySelector parse(StringReader reader) throws CommandSyntaxException {
        if (reader.canRead() && reader.peek() == '@') {
            reader.skip();
            char kind = reader.canRead() ? reader.read() : ' ';
            if (kind == 'e') throw new CommandSyntaxException("Only players may be affected by this command, but the provided selector includes entities");
            if ("sapr".indexOf(kind) < 0) throw new CommandSyntaxException("Unknown selector type '@" + kind + "'");
            // Options in brackets are refused here, though Minecraft's parser accepts them, as in
            // @a[distance=..5].
            if (reader.canRead() && reader.peek() == '[') throw new CommandSyntaxException("Selector options are not supported");
            return new EntitySelector(kind, null);
        }
        // A UUID is read as a plain name here, where Minecraft resolves it as a UUID.
        String name = reader.readUnquotedString();
        if (name.isEmpty()) throw new CommandSyntaxException("Invalid name or UUID");
        return new EntitySelector(' ', name);
    }
}
