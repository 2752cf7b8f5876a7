/*
 * Shows a paged grid of buttons. Each button sends the chat command "losthope trigger <command>
 * <target>" through f_108617_.m_246623_, using the player or selector typed in the text box.
 * ENTRIES fixes the order, and page selects a slice of 15 laid out in three columns. Previous and
 * Next replace the whole screen with a new instance that carries the page and the current box
 * text, because layout happens only in m_7856_. m_88315_ draws the title, the target label, the
 * page counter and the last status above the widgets.
 */
package com.torratix.losthope.client;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class LostHopeTriggerScreen extends Screen {
    /**
     * 15 entries in 3 columns make 5 rows, which is the row count footerY reserves.
     */
    private static final int EVENTS_PER_PAGE = 15;

    /**
     * The label is shown on the button and in the status line. The command is placed between
     * "losthope trigger " and the target.
     */
    private record TriggerEntry(String label, String command) {
    }

    /**
     * List order fixes each button's page and grid slot. Commands are sent verbatim, including the
     * space-separated argument in entries such as "g3ry_photo black". With 48 entries there are 4
     * pages.
     */
    private static final List<TriggerEntry> ENTRIES = List.of(
            entry("Random event", "random"),
            entry("Silence", "silence"),
            entry("G3ry joins", "g3ry_join"),
            entry("G3ry appears", "g3ry_appear"),
            entry("Distant G3ry", "g3ry_distant"),
            entry("Sky G3ry", "sky_g3ry"),
            entry("Garden bed stalker", "bed_stalker"),
            entry("Cave watcher", "g3ry_cave"),
            entry("Adaptive stalker", "g3ry_stalk"),
            entry("Player mimic", "player_mimic"),
            entry("G3ry photo: black", "g3ry_photo black"),
            entry("G3ry photo: white", "g3ry_photo white"),
            entry("G3ry photo: iron", "g3ry_photo black_armor"),
            entry("G3ry photo: chain", "g3ry_photo white_armor"),
            entry("Creation stalker", "c0rrupt3d_cr344t10n"),
            entry("Creation aggression", "c0rrupt3d_aggression"),
            entry("Hostile G3ry", "hostile_all g3ry"),
            entry("Hostile Creation", "hostile_all creation"),
            entry("Hostile all", "hostile_all all"),
            entry("Impossible event", "impossible_random"),
            entry("Phantom footsteps", "phantom_footsteps"),
            entry("Torch flicker", "torch_flicker"),
            entry("False chest", "false_chest"),
            entry("Paranormal random", "paranormal_random"),
            entry("Reversed message", "paranormal_em_eerf"),
            entry("Behind you", "paranormal_behind"),
            entry("Ruined chunk", "ruined_chunk"),
            entry("Render-distance freeze", "render_distance"),
            entry("Butterfingers", "butterfingers"),
            entry("Open a door", "door"),
            entry("White Void portal", "white_void"),
            entry("Lost Hope dimension", "lost_hope"),
            entry("Garden", "garden"),
            entry("Corrupted Garden", "corrupted_garden"),
            entry("House no-clip", "noclip"),
            entry("House Between Doors", "house_between_doors"),
            entry("House sting", "house_sting"),
            entry("Locked House", "locked_house"),
            entry("Threshold", "threshold"),
            entry("Floating bedrock", "floating_bedrock"),
            entry("Floating block", "floating_block"),
            entry("Floating tree", "floating_tree"),
            entry("Upside-down tree", "upside_down_tree"),
            entry("All mobs stare", "entity_stare"),
            entry("Sheep stare alias", "sheep_stare"),
            entry("Animal death", "animal_death"),
            entry("PC-name sign", "pc_name_sign"),
            entry("Quote sign", "quote_sign")
    );

    /**
     * Set only in the constructor, clamped to 0 through pageCount() - 1.
     */
    private int page;
    /**
     * Text used to prefill the target box. The constructor never leaves it null.
     */
    private String initialTarget;
    private EditBox targetBox;
    /**
     * Starts empty, and m_88315_ skips drawing it until a button has been pressed.
     */
    private Component status = Component.m_237119_();

    public LostHopeTriggerScreen() {
        this(0, "");
    }

    private LostHopeTriggerScreen(int page, String initialTarget) {
        super(Component.m_237113_("Lost Hope Event Trigger"));
        // Clamping keeps start inside ENTRIES. For example, page 5 becomes 3 and -1 becomes 0.
        this.page = Math.max(0, Math.min(page, pageCount() - 1));
        this.initialTarget = initialTarget == null ? "" : initialTarget;
    }

    /**
     * Always opens on page 0 with a blank target, so the box falls back to the local player's
     * name.
     */
    public static void open() {
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new LostHopeTriggerScreen());
    }

    @Override
    protected void m_7856_() {
        String defaultTarget = initialTarget;
        // isBlank also treats text that is only spaces as empty. With no client or player, the box
        // simply starts blank.
        if (defaultTarget.isBlank() && f_96541_ != null && f_96541_.f_91074_ != null) {
            defaultTarget = f_96541_.f_91074_.m_36316_().getName();
        }

        int top = 50;
        int margin = 12;
        int gap = 5;
        int columns = 3;
        // Example: width 400 gives (400 - 24 - 10) / 3 = 122. Width 250 gives 72, which is raised
        // to the minimum of 82.
        int buttonWidth = Math.max(82, (f_96543_ - margin * 2 - gap * (columns - 1)) / columns);
        int buttonHeight = 20;

        targetBox = new EditBox(f_96547_, f_96543_ / 2 - 100, 28, 200, 18, Component.m_237113_("Target player or selector"));
        targetBox.m_94199_(40);
        targetBox.m_94144_(defaultTarget);
        m_142416_(targetBox);

        // Slice of ENTRIES for this page. Page index 3 covers indexes 45 to 47, which is 3
        // buttons.
        int start = page * EVENTS_PER_PAGE;
        int end = Math.min(ENTRIES.size(), start + EVENTS_PER_PAGE);
        for (int index = start; index < end; index++) {
            // Example: local index 7 is row 2, column 1, so x = 12 + (buttonWidth + 5) and y = 50
            // + 2 * 24 = 98.
            int local = index - start;
            int row = local / columns;
            int column = local % columns;
            int x = margin + column * (buttonWidth + gap);
            int y = top + row * (buttonHeight + 4);
            TriggerEntry entry = ENTRIES.get(index);
            // Each iteration captures its own entry, so every button runs the entry it was
            // labelled with.
            m_142416_(Button.m_253074_(Component.m_237113_(entry.label), button -> execute(entry))
                    .m_252987_(x, y, buttonWidth, buttonHeight)
                    .m_253136_());
        }

        // The footer sits below five rows at 50 + 5 * 24 + 7 = 177, unless the screen is shorter.
        // With height 200 it moves up to 173.
        int footerY = Math.min(f_96544_ - 27, top + 5 * (buttonHeight + 4) + 7);
        Button previous = m_142416_(Button.m_253074_(Component.m_237113_("< Previous"), button -> changePage(-1))
                .m_252987_(f_96543_ / 2 - 124, footerY, 78, 20)
                .m_253136_());
        // f_93623_ is false on page 0.
        previous.f_93623_ = page > 0;

        Button next = m_142416_(Button.m_253074_(Component.m_237113_("Next >"), button -> changePage(1))
                .m_252987_(f_96543_ / 2 + 46, footerY, 78, 20)
                .m_253136_());
        // f_93623_ is false on the last page, page 3 for the 48 entries.
        next.f_93623_ = page + 1 < pageCount();

        m_142416_(Button.m_253074_(Component.m_237113_("Done"), button -> m_7379_())
                .m_252987_(f_96543_ / 2 - 40, footerY, 80, 20)
                .m_253136_());
    }

    private void execute(TriggerEntry entry) {
        if (f_96541_ == null || f_96541_.f_91074_ == null || f_96541_.f_91074_.f_108617_ == null) {
            return;
        }
        // targetBox is created in m_7856_, before any button exists, so it is already set when a
        // button calls this.
        String target = targetBox.m_94155_().trim();
        if (target.isEmpty()) {
            target = f_96541_.f_91074_.m_36316_().getName();
        }
        f_96541_.f_91074_.f_108617_.m_246623_("losthope trigger " + entry.command + " " + target);
        // Overwritten on each press. It reports only that the command was sent, not what it did.
        status = Component.m_237113_("Triggered " + entry.label + " for " + target);
    }

    private void changePage(int direction) {
        if (f_96541_ == null) {
            return;
        }
        // A blank box is passed on as is, so the new screen refills it with the player's name.
        f_96541_.m_91152_(new LostHopeTriggerScreen(page + direction,
                targetBox == null ? initialTarget : targetBox.m_94155_()));
    }

    private static int pageCount() {
        // Ceiling division, so a partial last page still counts: (48 + 14) / 15 = 4.
        return (ENTRIES.size() + EVENTS_PER_PAGE - 1) / EVENTS_PER_PAGE;
    }

    private static TriggerEntry entry(String label, String command) {
        return new TriggerEntry(label, command);
    }

    @Override
    public void m_88315_(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(guiGraphics);
        guiGraphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        guiGraphics.m_280056_(f_96547_, "Target:", f_96543_ / 2 - 134, 33, 0xC8C8C8, false);
        // The counter is shown one-based, as "Page 1 / 4" for page 0. Its y stays at 166 unless
        // the screen is shorter than 206.
        guiGraphics.m_280653_(f_96547_, Component.m_237113_("Page " + (page + 1) + " / " + pageCount()), f_96543_ / 2, Math.min(f_96544_ - 40, 166), 0xA0A0A0);
        if (!status.getString().isEmpty()) {
            guiGraphics.m_280653_(f_96547_, status, f_96543_ / 2, f_96544_ - 12, 0x80FF80);
        }
        // Called last, so the buttons and text box are drawn over the text above.
        super.m_88315_(guiGraphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
