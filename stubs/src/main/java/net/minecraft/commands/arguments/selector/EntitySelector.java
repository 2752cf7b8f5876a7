// Stand-in for Minecraft's EntitySelector: a parsed player selector, resolved against a source.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final char kind;
    private final String playerName;

    // kind is s, a, p or r for a selector, or a space with playerName for a name.
    public EntitySelector(char kind, String playerName) {
        this.kind = kind;
        this.playerName = playerName;
    }

    public List<ServerPlayer> findPlayers(CommandSourceStack source) {
        Entity self = source.m_81373_();
        if (kind == 's') return self instanceof ServerPlayer p ? List.of(p) : List.of();
        List<ServerPlayer> all = new ArrayList<>(source.m_81372_().m_7654_().m_6846_().m_11314_());
        switch (kind) {
            case 'a':
                return all;
            case 'p': {
                all.removeIf(p -> p.m_284548_() != source.m_81372_());
                if (self == null || all.isEmpty()) return all.isEmpty() ? all : List.of(all.get(0));
                return List.of(all.stream().min(Comparator.comparingDouble(p -> p.m_20280_(self))).get());
            }
            case 'r':
                return all.isEmpty() ? all : List.of(all.get(source.m_81372_().f_46441_.m_188503_(all.size())));
            default:
                all.removeIf(p -> !p.m_36316_().getName().equalsIgnoreCase(playerName));
                return all;
        }
    }
}
