/*
 * Mod entry point: the constructor runs once when the mod loads, initializes GeckoLib, attaches
 * the four deferred registers to the mod event bus, registers the common config and the network
 * channel, and hooks game-bus listeners for events and commands.
 */
package com.torratix.losthope;

import com.torratix.losthope.command.LostHopeCommands;
import com.torratix.losthope.network.ModNetwork;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import software.bernie.geckolib.GeckoLib;

@Mod(LostHope.MOD_ID)
public final class LostHope {
    public static final String MOD_ID = "lost_hope";

    public LostHope() {
        GeckoLib.initialize();

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // DeferredRegister entries only take effect once their register is attached to the mod bus
        // here; a register left out would leave its RegistryObjects unresolved.
        ModEntities.REGISTER.register(modBus);
        ModBlocks.BLOCKS.register(modBus);
        ModBlocks.ITEMS.register(modBus);
        ModSounds.SOUNDS.register(modBus);
        ModLoadingContext.get().registerConfig(ModConfig.Type.COMMON, LostHopeConfig.SPEC, "lost_hope-common.toml");
        ModNetwork.register();
        MinecraftForge.EVENT_BUS.register(CommonEvents.class);
        MinecraftForge.EVENT_BUS.register(PlayerHorrorData.class);
        MinecraftForge.EVENT_BUS.addListener((RegisterCommandsEvent event) -> LostHopeCommands.register(event.getDispatcher()));
    }
}
