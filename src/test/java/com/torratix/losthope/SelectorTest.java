package com.torratix.losthope;

import static org.junit.jupiter.api.Assertions.*;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class SelectorTest {
    @BeforeAll
    static void load() throws Exception {
        LoadedGame.start();
    }

    private static List<ServerPlayer> find(String text) throws CommandSyntaxException {
        return EntityArgument.m_91470_().parse(new StringReader(text)).findPlayers(CommandSourceStack.of(LoadedGame.player));
    }

    @Test
    void selfAllAndName() throws CommandSyntaxException {
        assertEquals(List.of(LoadedGame.player), find("@s"));
        assertEquals(2, find("@a").size());
        assertEquals(List.of(LoadedGame.alex), find("Alex"));
        assertTrue(find("Nobody").isEmpty());
        assertThrows(CommandSyntaxException.class, () -> find("@x"));
    }
}
