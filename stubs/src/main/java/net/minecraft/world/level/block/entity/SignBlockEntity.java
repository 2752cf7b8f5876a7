// Stand-in for Minecraft's SignBlockEntity: the text on the front and back of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public SignText m_277142_() { return frontText; }

    public void m_276956_(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
    }

    @Override public String toString() { return "text: " + frontText; }
}
