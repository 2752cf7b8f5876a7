// Stand-in for Minecraft's SignBlockEntity: the text on the front and back of a sign.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.block.state.BlockState;

public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();

    public SignBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public SignText m_277142_() { return frontText; }

    public void m_276956_(SignText text, boolean front) {
        if (front) frontText = text; else backText = text;
    }

    // Each line as its plain text, front and back.
    @Override public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        // Style, dye colour and glow are not saved, unlike Minecraft's front_text and back_text
        // compounds.
        for (int i = 0; i < 4; i++) {
            tag.m_128359_("front" + i, frontText.line(i));
            tag.m_128359_("back" + i, backText.line(i));
        }
        return tag;
    }

    @Override public void load(CompoundTag tag) {
        for (int i = 0; i < 4; i++) {
            frontText = frontText.m_276913_(i, Component.m_237113_(tag.m_128461_("front" + i)));
            backText = backText.m_276913_(i, Component.m_237113_(tag.m_128461_("back" + i)));
        }
    }

    @Override public String toString() { return "text: " + frontText; }
}
