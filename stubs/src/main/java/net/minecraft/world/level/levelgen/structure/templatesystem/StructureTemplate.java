// Stand-in for Minecraft's StructureTemplate: a stored box of blocks placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    private final List<Entry> blocks = new ArrayList<>();

    record Entry(BlockPos pos, BlockState state) {}

    public Vec3i m_163801_() { return size; }

    // Places every stored block at pos plus its offset, turned about pivot by the settings'
    // rotation. An empty template places nothing and answers false.
    public boolean m_230328_(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Entry entry : blocks) {
            int dx = pos.m_123341_() + entry.pos().m_123341_() - pivot.m_123341_();
            int dz = pos.m_123343_() + entry.pos().m_123343_() - pivot.m_123343_();
            int rx = dx, rz = dz;
            switch (settings.rotation) {
                case CLOCKWISE_90 -> { rx = -dz; rz = dx; }
                case CLOCKWISE_180 -> { rx = -dx; rz = -dz; }
                case COUNTERCLOCKWISE_90 -> { rx = dz; rz = -dx; }
                default -> { }
            }
            BlockPos at = new BlockPos(pivot.m_123341_() + rx, pos.m_123342_() + entry.pos().m_123342_(), pivot.m_123343_() + rz);
            level.m_7731_(at, entry.state(), flags);
        }
        return true;
    }
}
