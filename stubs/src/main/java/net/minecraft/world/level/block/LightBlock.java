// Stand-in for Minecraft's LightBlock: an invisible block that gives off a set light level.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public class LightBlock extends Block {
    public static final IntegerProperty f_153657_ = IntegerProperty.create("level", 0, 15);

    public LightBlock(BlockBehaviour.Properties properties) {
        super(properties.m_60910_().replaceable().m_60953_(state -> state.m_61143_(f_153657_)));
        addProperty(f_153657_, 15);
    }
}
