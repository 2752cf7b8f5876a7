// Stand-in for Minecraft's StructureTemplate: a stored box of blocks placed into a level.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private Vec3i size = new Vec3i(0, 0, 0);
    net.minecraft.resources.ResourceLocation id;
    private final List<Entry> blocks = new ArrayList<>();

    record Entry(BlockPos pos, BlockState state) {}

    public Vec3i m_163801_() { return size; }

    // Structure file layout: size [x,y,z], palette [{Name, Properties}] (or the first of "palettes"),
    // blocks [{pos [x,y,z], state index}]. Unknown blocks are left out with one error line.
    void load(CompoundTag tag) {
        ListTag sz = tag.getList("size");
        size = new Vec3i(sz.getNumber(0).intValue(), sz.getNumber(1).intValue(), sz.getNumber(2).intValue());
        ListTag palette = tag.m_128441_("palettes") ? (ListTag) tag.getList("palettes").get(0) : tag.getList("palette");
        List<BlockState> states = new ArrayList<>();
        List<String> unknown = new ArrayList<>();
        for (int i = 0; i < palette.size(); i++) {
            CompoundTag entry = palette.getCompound(i);
            Block block = Blocks.byName(entry.m_128461_("Name"));
            BlockState state = null;
            if (block != null) {
                Map<String, String> props = new HashMap<>();
                CompoundTag p = entry.m_128469_("Properties");
                for (String k : p.keys()) props.put(k, p.m_128461_(k));
                try { state = Blocks.withProperties(block.m_49966_(), props); } catch (IllegalArgumentException e) { state = block.m_49966_(); }
            } else unknown.add(entry.m_128461_("Name"));
            states.add(state);
        }
        ListTag list = tag.getList("blocks");
        for (int i = 0; i < list.size(); i++) {
            CompoundTag b = list.getCompound(i);
            ListTag pos = b.getList("pos");
            int index = b.m_128451_("state");
            if (index < 0 || index >= states.size() || states.get(index) == null) continue;
            blocks.add(new Entry(new BlockPos(pos.getNumber(0).intValue(), pos.getNumber(1).intValue(), pos.getNumber(2).intValue()), states.get(index)));
        }
        if (!unknown.isEmpty()) Main.error("Structure blocks not known: " + unknown);
    }

    // Places every stored block at pos plus its offset, turned about pivot by the
    // settings' rotation, and notes the placement for a [structure] line. A template without a
    // size (no file) places nothing and answers false; a blank one places its empty volume.
    public boolean m_230328_(ServerLevel level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings, RandomSource random, int flags) {
        if (size.m_123341_() <= 0 || size.m_123342_() <= 0 || size.m_123343_() <= 0) return false;
        level.placements.add(id + " at " + pos.m_123341_() + " " + pos.m_123342_() + " " + pos.m_123343_() + " " + settings.rotation + (blocks.isEmpty() ? " (blank template)" : ""));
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
