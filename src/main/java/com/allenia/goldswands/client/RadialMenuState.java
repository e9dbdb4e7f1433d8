/*
 * Client-side radial wheel for picking the active spell of a held tome or staff. Opening captures
 * the spell list, the current selection, the mouse position and the camera rotation. Each render
 * call turns the mouse offset into a hovered segment, then draws the ring, the spell names and a
 * status badge per segment. Badges come from cooldownDisplayOf, or from manaCostLabelOf when
 * nothing is pending. All state is static and shared between these steps. Closing sends the
 * hovered index to the server only when it differs from the selection at open time.
 */
package com.allenia.goldswands.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.allenia.goldswands.items.ActiveSpellBook;
import com.allenia.goldswands.items.BlankSpellUtil;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.WaterTomeItem;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SelectSpellBookSlotSpellPacket;
import com.allenia.goldswands.spellbookslot.SpellBookClientData;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.registries.ForgeRegistries;

import org.joml.Matrix4f;

/**
 * Client-only state for the spellbook-slot radial wheel: move the mouse to pick a spell; closing
 * sends {@link SelectSpellBookSlotSpellPacket} when the pick changed.
 *
 * <p>Every learned spell is a segment; blank/rune names resolve via {@link BlankSpellUtil}.
 */
public class RadialMenuState {
    /**
     * Ring radii in GUI pixels from the screen center: each wedge is 100 - 38 = 62 pixels deep,
     * and the center disc drawn in render reaches 38 - 4 = 34.
     */
    private static final int INNER_R = 38;
    private static final int OUTER_R = 100;
    private static final float LABEL_R = 114f;
    /**
     * Fixed slice count for every drawRing call, whatever the arc length: the full center disc
     * gets 15° slices, and a 4-spell wedge of 86° gets about 3.6° slices.
     */
    private static final int ARC_STEPS = 24;
    /**
     * Total angular gap per wedge, split half at each end. With 4 spells each wedge covers 90 - 4
     * = 86 degrees.
     */
    private static final float GAP_DEG = 4f;
    /**
     * Lower bound on label scale. On wheels with many segments, long names stop shrinking here
     * even when they are wider than the chord.
     */
    private static final float MIN_SCALE = 0.5f;
    // Squared mouse travel (20 px radius) before the hovered spell follows the cursor.
    private static final double DEADZONE = 20.0 * 20.0;

    /**
     * Gates both render and close. It is set true by initCommon and cleared by close, or directly
     * by render when f_91080_ is non-null.
     */
    public static boolean isOpen = false;

    /** Ordered learned spells of the open tome. */
    private static List<String> learnedSpells = List.of();
    /**
     * Index the tome reported as selected when the wheel opened. close compares against it, so
     * leaving the pick unchanged sends no packet.
     */
    private static int initialSelected;
    /**
     * Segment under the cursor. It starts equal to initialSelected and changes only in
     * updateAngle, once the mouse has left the dead zone.
     */
    private static int hoveredIndex;
    /**
     * Mouse position at open time. updateAngle measures direction relative to this point.
     */
    private static double openMouseX;
    private static double openMouseY;
    // Camera rotation captured when the menu opens.
    private static float lockedYaw;
    private static float lockedPitch;

    /**
     * Full-alpha ARGB colors. Badges use COOLDOWN_COLOR for waiting times and MELT_COLOR for live
     * effects. MANA_COLOR is used only for the idle mana-cost label.
     */
    private static final int COOLDOWN_COLOR = 0xFFFF5555;
    private static final int MELT_COLOR = 0xFF55CCFF; // active / alive state
    private static final int MANA_COLOR = 0xFF5BADFF; // mana-cost label

    /**
     * Public entry for opening the wheel on a tome stack; all setup happens in initCommon.
     */
    public static void openForSpellBookSlot(ItemStack tome) {
        initCommon(tome);
    }

    /**
     * Resets all wheel state from the given stack. hoveredIndex starts at the stored selection, so
     * closing before the mouse moves past the dead zone sends nothing.
     */
    private static void initCommon(ItemStack tome) {
        learnedSpells = learnedSpellsOf(tome);
        initialSelected = selectedIndexOf(tome);
        hoveredIndex = initialSelected;
        isOpen = true;
        // The mouse position is captured so later motion is read as an offset from here. The
        // rotation is captured so lockCamera can hold the view still while the wheel is up.
        Minecraft mc = Minecraft.m_91087_();
        openMouseX = mc.f_91067_.m_91589_();
        openMouseY = mc.f_91067_.m_91594_();
        // With no player, lockedYaw and lockedPitch keep whatever values the previous opening
        // left.
        if (mc.f_91074_ != null) {
            lockedYaw = mc.f_91074_.m_146908_();
            lockedPitch = mc.f_91074_.m_146909_();
        }
    }

    /** Snap every view-rotation field back to the value captured at open time. */
    public static void lockCamera(Player player) {
        // Writes the captured yaw through one setter and into five fields, and the pitch through
        // one setter and into one field. Every copy then matches what initCommon read. Before any
        // opening, both captured values are 0.
        player.m_146922_(lockedYaw);
        player.m_146926_(lockedPitch);
        player.f_19859_ = lockedYaw;
        player.f_19860_ = lockedPitch;
        player.f_20885_ = lockedYaw;
        player.f_20886_ = lockedYaw;
        player.f_20883_ = lockedYaw;
        player.f_20884_ = lockedYaw;
    }

    /** Ordered learned spells for the held item, or an empty list for a non-tome stack. */
    private static List<String> learnedSpellsOf(ItemStack tome) {
        // Checks run in this order, and the first item class that matches supplies the list.
        // selectedIndexOf must use the same order so its index points into this same list.
        if (tome.m_41720_() instanceof EarthTomeItem) return EarthTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof WaterTomeItem) return WaterTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof LightningTomeItem) return LightningTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.TomeOfFalseRealmsItem) return com.allenia.goldswands.items.TomeOfFalseRealmsItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof FireTomeItem) return FireTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ApprenticeTomeItem) return com.allenia.goldswands.items.ApprenticeTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.GamblerTomeItem) return com.allenia.goldswands.items.GamblerTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.SoulTomeItem) return com.allenia.goldswands.items.SoulTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.SculkTomeItem) return com.allenia.goldswands.items.SculkTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.PillagerTomeItem) return com.allenia.goldswands.items.PillagerTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.AcidTomeItem) return com.allenia.goldswands.items.AcidTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.HermitTomeItem) return com.allenia.goldswands.items.HermitTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ClericTomeItem) return com.allenia.goldswands.items.ClericTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ConquerorTomeItem) return com.allenia.goldswands.items.ConquerorTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.VoidTomeItem) return com.allenia.goldswands.items.VoidTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.DracosianTomeItem) return com.allenia.goldswands.items.DracosianTomeItem.getLearnedSpells(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.IceMasterStaffItem) return com.allenia.goldswands.items.IceMasterStaffItem.getLearnedSpells(tome);
        // Any other item gives an empty list. The wheel then has no segments, updateAngle does
        // nothing, and close sends nothing.
        return List.of();
    }

    /**
     * Mirrors learnedSpellsOf class for class. An item that matches none of them reports index 0.
     */
    private static int selectedIndexOf(ItemStack tome) {
        if (tome.m_41720_() instanceof EarthTomeItem) return EarthTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof WaterTomeItem) return WaterTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof LightningTomeItem) return LightningTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.TomeOfFalseRealmsItem) return com.allenia.goldswands.items.TomeOfFalseRealmsItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof FireTomeItem) return FireTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ApprenticeTomeItem) return com.allenia.goldswands.items.ApprenticeTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.GamblerTomeItem) return com.allenia.goldswands.items.GamblerTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.SoulTomeItem) return com.allenia.goldswands.items.SoulTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.SculkTomeItem) return com.allenia.goldswands.items.SculkTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.PillagerTomeItem) return com.allenia.goldswands.items.PillagerTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.AcidTomeItem) return com.allenia.goldswands.items.AcidTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.HermitTomeItem) return com.allenia.goldswands.items.HermitTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ClericTomeItem) return com.allenia.goldswands.items.ClericTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.ConquerorTomeItem) return com.allenia.goldswands.items.ConquerorTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.VoidTomeItem) return com.allenia.goldswands.items.VoidTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.DracosianTomeItem) return com.allenia.goldswands.items.DracosianTomeItem.getSelectedSpellIndex(tome);
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.IceMasterStaffItem) return com.allenia.goldswands.items.IceMasterStaffItem.getSelectedSpellIndex(tome);
        return 0;
    }

    /**
     * Live status overlaid on a spell label. With a positive {@code remainingTicks}, {@code text}
     * (when non-null) or the formatted cooldown is drawn in {@code color}.
     */
    private record CooldownDisplay(long remainingTicks, int color, String text) {
        /**
         * The two-argument form leaves text null, so render formats remainingTicks with
         * formatCooldown instead.
         */
        CooldownDisplay(long remainingTicks, int color) {
            this(remainingTicks, color, null);
        }
    }

    /**
     * Specific spell keys are tested first and read shared client-side data, whichever tome holds
     * the spell. All other keys fall through to the holding tome's own per-spell cooldown. A
     * remainingTicks of 1 paired with text forces a text badge, because render only draws a badge
     * when remainingTicks is positive. A value of 0 means nothing is pending.
     */
    private static CooldownDisplay cooldownDisplayOf(ItemStack tome, String spellKey, long now) {
        if ("goldswands:summon_vexes".equals(spellKey)) {
            // While the summon is alive, the badge counts down to meltEnd; otherwise it counts
            // down to cooldownEnd. Math.max clamps ends that have passed, so cooldownEnd 1000 at
            // now 1200 gives 0, and the mana cost shows instead.
            if (VexClientData.alive) return new CooldownDisplay(
                    Math.max(0L, VexClientData.meltEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, VexClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:summon_ice_golem".equals(spellKey)) {
            if (IceGolemClientData.alive) return new CooldownDisplay(
                    Math.max(0L, IceGolemClientData.meltEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, IceGolemClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        // Same pattern as the summons, but keyed on active and activeEnd for timed effects rather
        // than alive and meltEnd.
        if ("goldswands:static_shock".equals(spellKey)) {
            if (StaticShockClientData.active) return new CooldownDisplay(
                    Math.max(0L, StaticShockClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, StaticShockClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:electro_force".equals(spellKey)) {
            if (ElectroForceClientData.active) return new CooldownDisplay(
                    Math.max(0L, ElectroForceClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, ElectroForceClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:cloud_walk".equals(spellKey)) {
            if (CloudWalkClientData.active) return new CooldownDisplay(
                    Math.max(0L, CloudWalkClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, CloudWalkClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:flame_immunity".equals(spellKey)) {
            if (FlameImmunityClientData.active) return new CooldownDisplay(
                    Math.max(0L, FlameImmunityClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, FlameImmunityClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        // Magma King: the number of shields up while any are active, otherwise its cooldown.
        if ("goldswands:magma_king".equals(spellKey)) {
            Player self = Minecraft.m_91087_().f_91074_;
            // Shield state is looked up by the local player's id. A mask of 0b1011 has three bits
            // set and is shown as "3".
            var shields = self == null ? null : MagmaKingClientData.get(self.m_19879_());
            if (shields != null) return new CooldownDisplay(
                    1, MELT_COLOR, String.valueOf(Integer.bitCount(shields.mask())));
            // A negative start, which is also what a missing player yields, counts as no cooldown.
            // It returns 0 ticks so the mana cost shows.
            long cdStart = self == null ? -1L : MagmaKingClientData.cooldownStart(self.m_19879_());
            if (cdStart < 0L) return new CooldownDisplay(0L, COOLDOWN_COLOR);
            // The end tick is cdStart + max. For example, a start of 500 with max 200 gives an end
            // of 700, which is passed to remainingTicksByEnd together with max.
            int max = FireTomeItem.getSpellCooldown(spellKey);
            return new CooldownDisplay(
                    com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(now, cdStart + max, max),
                    COOLDOWN_COLOR);
        }
        if ("goldswands:summon_air_golem".equals(spellKey)) {
            if (AirGolemClientData.alive) return new CooldownDisplay(
                    Math.max(0L, AirGolemClientData.meltEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, AirGolemClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:summon_fire_golem".equals(spellKey)) {
            if (FireGolemClientData.alive) return new CooldownDisplay(
                    Math.max(0L, FireGolemClientData.meltEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, FireGolemClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:necrotic_golems".equals(spellKey)) {
            if (NecroticGolemClientData.alive) return new CooldownDisplay(
                    Math.max(0L, NecroticGolemClientData.meltEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, NecroticGolemClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:angelic_blessing".equals(spellKey)) {
            if (AngelicBlessingClientData.active) return new CooldownDisplay(
                    Math.max(0L, AngelicBlessingClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, AngelicBlessingClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:demon_fists".equals(spellKey)) {
            if (DemonFistsClientData.active) return new CooldownDisplay(
                    Math.max(0L, DemonFistsClientData.activeEnd - now), MELT_COLOR);
            return new CooldownDisplay(Math.max(0L, DemonFistsClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:sculk_shroud".equals(spellKey)) {
            // Active window first.
            long windowLeft = SculkShroudClientData.activeEnd == 0L ? 0L
                    : com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(
                            now, SculkShroudClientData.activeEnd, 1200);
            if (windowLeft > 0L) return new CooldownDisplay(windowLeft, MELT_COLOR);
            // Then the local player's remaining absorption, in hearts.
            var localPlayer = Minecraft.m_91087_().f_91074_;
            // With no local player, absorption is 0 and the heart badge is skipped. Otherwise
            // absorption is halved before Mth.m_14167_ turns it into the heart count.
            float absorption = localPlayer != null ? localPlayer.m_6103_() : 0f;
            if (absorption > 0f) {
                int hearts = net.minecraft.util.Mth.m_14167_(absorption / 2f);
                return new CooldownDisplay(1L, MELT_COLOR, "♥ " + hearts);
            }
            return new CooldownDisplay(Math.max(0L, SculkShroudClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:soul_absorption".equals(spellKey)) {
            // While held, the badge is a fixed "0" in the cooldown color rather than a time.
            if (SoulAbsorptionClientData.held) return new CooldownDisplay(1L, COOLDOWN_COLOR, "0");
            // The miss cooldown takes priority. Only once it reaches zero does the badge show the
            // respawn cooldown.
            long missRemaining = com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(
                    now, SoulAbsorptionClientData.missCooldownEnd, 300);
            if (missRemaining > 0L) return new CooldownDisplay(missRemaining, COOLDOWN_COLOR);
            return new CooldownDisplay(com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(
                    now, SoulAbsorptionClientData.respawnCooldownEnd, 6000), COOLDOWN_COLOR);
        }
        if ("goldswands:soul_burn".equals(spellKey)) {
            // While active, the badge shows tickCount as plain text in MELT_COLOR.
            if (SoulBurnClientData.active) return new CooldownDisplay(1L, MELT_COLOR,
                    String.valueOf(SoulBurnClientData.tickCount));
            return new CooldownDisplay(com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(
                    now, SoulBurnClientData.deathCooldownEnd, 3600), COOLDOWN_COLOR);
        }
        // Hermit Tome natives: Long Quiet's armed stacks, otherwise its shared cooldown.
        if (com.allenia.goldswands.items.HermitTomeItem.isNativeKey(spellKey)) {
            // All native Hermit keys share LongQuietClientData. Negative stacks are shown as "Lv
            // 0".
            if (LongQuietClientData.armed) return new CooldownDisplay(1L, MELT_COLOR,
                    "Lv " + Math.max(0, LongQuietClientData.stacks));
            return new CooldownDisplay(com.allenia.goldswands.items.CooldownSpeed.remainingTicksByEnd(
                    now, LongQuietClientData.cooldownEnd, 6000), COOLDOWN_COLOR);
        }
        if ("goldswands:static_springs".equals(spellKey)) {
            if (StaticSpringsClientData.armed) {
                // Armed at level 0 or below returns 0 ticks, so render shows the mana cost instead
                // of a level.
                if (StaticSpringsClientData.level <= 0) return new CooldownDisplay(0L, MELT_COLOR);
                return new CooldownDisplay(1L, MELT_COLOR, "Lv " + StaticSpringsClientData.level);
            }
            return new CooldownDisplay(Math.max(0L, StaticSpringsClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:gamblers_fallacy".equals(spellKey)) {
            // While armed, counter is shown followed by a percent sign.
            if (GamblersFallacyClientData.armed) return new CooldownDisplay(1L, MELT_COLOR,
                    GamblersFallacyClientData.counter + "%");
            return new CooldownDisplay(Math.max(0L, GamblersFallacyClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        if ("goldswands:essence_of_silver_prince".equals(spellKey)) {
            if (EssenceOfSilverPrinceClientData.armed) return new CooldownDisplay(1L, MELT_COLOR,
                    "Lv " + EssenceOfSilverPrinceClientData.level);
            return new CooldownDisplay(Math.max(0L, EssenceOfSilverPrinceClientData.cooldownEnd - now), COOLDOWN_COLOR);
        }
        // Fallback for every key not handled above: the tome's own stored cooldown for that key,
        // chosen by the same class order as learnedSpellsOf.
        long remaining = 0L;
        if (tome.m_41720_() instanceof EarthTomeItem) remaining = EarthTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof WaterTomeItem) remaining = WaterTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof LightningTomeItem) remaining = LightningTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.TomeOfFalseRealmsItem) remaining = com.allenia.goldswands.items.TomeOfFalseRealmsItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof FireTomeItem) remaining = FireTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ApprenticeTomeItem) remaining = com.allenia.goldswands.items.ApprenticeTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.GamblerTomeItem) remaining = com.allenia.goldswands.items.GamblerTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.SoulTomeItem) remaining = com.allenia.goldswands.items.SoulTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.SculkTomeItem) remaining = com.allenia.goldswands.items.SculkTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.PillagerTomeItem) remaining = com.allenia.goldswands.items.PillagerTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.AcidTomeItem) remaining = com.allenia.goldswands.items.AcidTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.HermitTomeItem) remaining = com.allenia.goldswands.items.HermitTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ClericTomeItem) remaining = com.allenia.goldswands.items.ClericTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ConquerorTomeItem) remaining = com.allenia.goldswands.items.ConquerorTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.VoidTomeItem) remaining = com.allenia.goldswands.items.VoidTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.DracosianTomeItem) remaining = com.allenia.goldswands.items.DracosianTomeItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.IceMasterStaffItem) remaining = com.allenia.goldswands.items.IceMasterStaffItem.getSpellCooldownRemainingTicks(tome, spellKey, now);
        // An item class that none of the checks match leaves remaining at 0. That counts as
        // nothing pending.
        return new CooldownDisplay(remaining, COOLDOWN_COLOR);
    }

    /**
     * The mana-cost label for a spell of the given tome, or an empty string when the cost is
     * zero or the tome is unknown.
     */
    private static String manaCostLabelOf(ItemStack tome, String spellKey) {
        // This tome supplies a ready-made display string instead of a number. Only the exact
        // string "0" is hidden.
        if (tome.m_41720_() instanceof com.allenia.goldswands.items.TomeOfFalseRealmsItem) {
            String display = com.allenia.goldswands.items.TomeOfFalseRealmsItem.getManaCostDisplay(spellKey);
            return "0".equals(display) ? "" : display;
        }
        int cost = 0;
        if (tome.m_41720_() instanceof EarthTomeItem) cost = EarthTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof WaterTomeItem) cost = WaterTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof LightningTomeItem) cost = LightningTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof FireTomeItem) cost = FireTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.NoviceTomeItem) cost = com.allenia.goldswands.items.ForeignSpellRegistry.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ApprenticeTomeItem) cost = com.allenia.goldswands.items.ApprenticeTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.GamblerTomeItem) cost = com.allenia.goldswands.items.GamblerTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.SoulTomeItem) cost = com.allenia.goldswands.items.SoulTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.SculkTomeItem) cost = com.allenia.goldswands.items.SculkTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.PillagerTomeItem) cost = com.allenia.goldswands.items.PillagerTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.AcidTomeItem) cost = com.allenia.goldswands.items.AcidTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.HermitTomeItem) cost = com.allenia.goldswands.items.HermitTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ClericTomeItem) cost = com.allenia.goldswands.items.ClericTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.ConquerorTomeItem) cost = com.allenia.goldswands.items.ConquerorTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.VoidTomeItem) cost = com.allenia.goldswands.items.VoidTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.DracosianTomeItem) cost = com.allenia.goldswands.items.DracosianTomeItem.getManaCost(spellKey);
        else if (tome.m_41720_() instanceof com.allenia.goldswands.items.IceMasterStaffItem) cost = com.allenia.goldswands.items.IceMasterStaffItem.getManaCost(spellKey);
        // A cost of zero or below gives an empty string, and render treats that as "draw no
        // badge".
        return cost > 0 ? String.valueOf(cost) : "";
    }

    /**
     * Does nothing if the wheel is already closed, so repeated calls send at most one packet.
     */
    public static void close() {
        if (!isOpen) return;
        // The packet carries hoveredIndex as a position in the learned-spell order captured at
        // open time. It is sent only for a non-empty wheel whose pick moved.
        if (!learnedSpells.isEmpty() && hoveredIndex != initialSelected) {
            ModNetwork.CHANNEL.sendToServer(new SelectSpellBookSlotSpellPacket(hoveredIndex));
        }
        isOpen = false;
    }

    /** Maps the mouse offset since opening to a segment, clockwise from the top. */
    private static void updateAngle() {
        // With no spells there is nothing to hover, and hoveredIndex keeps its opening value.
        if (learnedSpells.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        double dx = mc.f_91067_.m_91589_() - openMouseX;
        double dy = mc.f_91067_.m_91594_() - openMouseY;
        // Compares squared distance against the squared 20-pixel radius, avoiding a square root. A
        // move of dx 12, dy 15 gives 144 + 225 = 369, which is under 400, so the previous hover
        // stays.
        if (dx * dx + dy * dy < DEADZONE) return;
        // Screen y grows downward, so atan2 runs clockwise. The +90 shift puts 0° at the top.
        // Straight up (dx 0, dy -30) gives -90 + 90 = 0°, and straight right gives 90°.
        float angleDeg = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90f;
        if (angleDeg < 0f) angleDeg += 360f;
        if (angleDeg >= 360f) angleDeg -= 360f;
        int n = learnedSpells.size();
        // With n = 4, 90° maps to (90 / 360) * 4 = 1, so segment 1. The clamp keeps float rounding
        // just under 360° from producing index n.
        hoveredIndex = net.minecraft.util.Mth.m_14045_((int) ((angleDeg / 360f) * n), 0, n - 1);
    }

    public static void render(ForgeGui gui, GuiGraphics graphics, float partialTick, int w, int h) {
        if (!isOpen) return;
        // In this case the wheel is dropped without going through close, so no selection packet is
        // sent.
        if (Minecraft.m_91087_().f_91080_ != null) { isOpen = false; return; }
        updateAngle();

        int cx = w / 2;
        int cy = h / 2;
        int n = learnedSpells.size();
        PoseStack pose = graphics.m_280168_();

        // Filled ring wedges: hovered green, others dark. 2° gap on each side keeps boundaries legible.
        for (int i = 0; i < n; i++) {
            // Segment boundaries are shifted by -90° to match updateAngle's top-origin. For n = 4
            // and i = 0 the wedge spans -88° to -2°, the top-right quarter.
            float segStart = (float) i / n * 360f - 90f + GAP_DEG / 2;
            float segEnd = (float) (i + 1) / n * 360f - 90f - GAP_DEG / 2;
            boolean sel = i == hoveredIndex;
            drawRing(pose, cx, cy, INNER_R, OUTER_R, segStart, segEnd,
                    sel ? 0.13f : 0.04f, sel ? 0.50f : 0.04f, sel ? 0.13f : 0.09f, sel ? 0.88f : 0.72f);
        }
        // Translucent center disc behind the hovered spell's name.
        drawRing(pose, cx, cy, 0, INNER_R - 4, -90f, 270f, 0f, 0f, 0f, 0.65f);

        Font font = Minecraft.m_91087_().f_91062_;
        // Chord of one segment at the label radius. For n = 4 this is 228 * sin(45°) ≈ 161 pixels.
        // With n = 0 it is NaN, but no loop uses it then.
        float chordWidth = 2f * LABEL_R * (float) Math.sin(Math.PI / n);

        // Spell names along the label circle, scaled to the local wedge chord.
        for (int i = 0; i < n; i++) {
            // Angle of the wedge's midline. For i = 0 and n = 4 this is 0.125 * 360 - 90 = -45°,
            // up and to the right.
            float mid = (i + 0.5f) / n * 360f - 90f;
            float rad = (float) Math.toRadians(mid);
            float tx = cx + LABEL_R * net.minecraft.util.Mth.m_14089_(rad);
            float ty = cy + LABEL_R * net.minecraft.util.Mth.m_14031_(rad);
            Component name = spellName(learnedSpells.get(i));
            // A name 200 pixels wide on a 161-pixel chord scales to about 0.81. Names that fit
            // stay at 1, and the scale never drops below MIN_SCALE.
            float scale = Math.max(MIN_SCALE, Math.min(1f, chordWidth / font.m_92852_(name)));
            int col = i == hoveredIndex ? 0xFFFFFF55 : 0xFFCCCCCC;
            // The translate and scale are applied at the label point, so text shrinks about its
            // own anchor. The paired call after drawing restores the pose so the scale does not
            // carry into the next label.
            pose.m_85836_();
            pose.m_252880_(tx, ty, 0);
            pose.m_85841_(scale, scale, 1f);
            graphics.m_280653_(font, name, 0, -font.f_92710_ / 2, col);
            pose.m_85849_();
        }

        // Status badge inside each segment: the active tome's cooldown or live state, or the
        // mana cost when nothing is pending.
        Minecraft mc = Minecraft.m_91087_();
        // Badges read the spell book resolved through ActiveSpellBook when a player exists, not
        // the stack the wheel opened with. The spell names still come from learnedSpells.
        ItemStack liveTome = mc.f_91074_ != null
                ? ActiveSpellBook.ofClient(mc.f_91074_, SpellBookClientData.spellBook())
                : SpellBookClientData.spellBook();
        // A single time value from mc.f_91073_ is shared by every segment. It is 0 when that
        // field is null.
        long now = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        float midR = (INNER_R + OUTER_R) / 2f; // 69, midway across the ring
        for (int i = 0; i < n; i++) {
            // With the cooldown amulet worn, the display is read inside its scope.
            final int idx = i;
            // A one-element array lets the lambda hand its result out, because a lambda cannot
            // assign to a local variable.
            CooldownDisplay[] shown = new CooldownDisplay[1];
            BooleanSupplier read = () -> {
                shown[0] = liveTome.m_41619_() ? new CooldownDisplay(0L, COOLDOWN_COLOR)
                        : cooldownDisplayOf(liveTome, learnedSpells.get(idx), now);
                return true;
            };
            // When the cooldown amulet is worn, the read is run through
            // SpellCooldownAmulet.scoped; otherwise it runs directly.
            if (com.allenia.goldswands.client.AmuletClientView.wears(ModItems.SPELL_COOLDOWN_AMULET.get()))
                com.allenia.goldswands.amuletslot.SpellCooldownAmulet.scoped(read);
            else read.getAsBoolean();
            CooldownDisplay display = shown[0];
            String labelText;
            int labelColor;
            // A positive remainingTicks shows either the supplied text or the formatted time, in
            // the display's own color.
            if (display.remainingTicks() > 0) {
                labelText = display.text() != null ? display.text() : formatCooldown(display.remainingTicks());
                labelColor = display.color();
            } else {
                // Nothing pending: show the mana cost instead.
                if (liveTome.m_41619_()) continue;
                String manaLabel = manaCostLabelOf(liveTome, learnedSpells.get(i));
                if (manaLabel.isEmpty()) continue;
                labelText = manaLabel;
                labelColor = MANA_COLOR;
            }
            float mid = (i + 0.5f) / n * 360f - 90f;
            float rad = (float) Math.toRadians(mid);
            float tx = cx + midR * net.minecraft.util.Mth.m_14089_(rad);
            float ty = cy + midR * net.minecraft.util.Mth.m_14031_(rad);
            // Badges use a fixed 0.75 scale and are not fitted to the wedge like the names are.
            float cdScale = 0.75f;
            pose.m_85836_();
            pose.m_252880_(tx, ty, 0);
            pose.m_85841_(cdScale, cdScale, 1f);
            graphics.m_280653_(font, Component.m_237113_(labelText), 0, -font.f_92710_ / 2, labelColor);
            pose.m_85849_();
        }

        // The hovered spell's name sits in the center.
        if (hoveredIndex >= 0 && hoveredIndex < n) {
            Component selected = spellName(learnedSpells.get(hoveredIndex));
            graphics.m_280653_(font, selected, cx, cy - font.f_92710_ / 2, 0xFFFFFFFF);
        }
    }

    /** Ticks → seconds rounded up: "12s", "2:05", or "2m" for whole minutes. */
    private static String formatCooldown(long ticks) {
        // Ticks are divided by 20 and rounded up to whole seconds. 241 ticks gives 13 and shows
        // "13s". 2500 ticks gives 125, which shows "2:05". 2400 ticks gives 120, which shows "2m".
        int sec = (int) Math.ceil(ticks / 20.0);
        if (sec >= 60) {
            int m = sec / 60;
            int s = sec % 60;
            return s > 0 ? m + ":" + String.format("%02d", s) : m + "m";
        }
        return sec + "s";
    }

    /** Display name of a spell key: its blank-spell name if any, else the registered item's name, else the raw key. */
    private static Component spellName(String key) {
        // A blank-spell name takes priority over the item registry lookup.
        Component blank = BlankSpellUtil.resolveName(key);
        if (blank != null) return blank;
        // If the location is null or no item is found, the raw key is shown as literal text.
        ResourceLocation rl = ResourceLocation.m_135820_(key);
        Item item = rl != null && ForgeRegistries.ITEMS.containsKey(rl) ? ForgeRegistries.ITEMS.getValue(rl) : null;
        return item != null ? item.m_41466_() : Component.m_237113_(key);
    }

    /**
     * Fills an annular arc as pairs of triangles, or a solid wedge as a triangle fan from the
     * center when {@code innerR <= 0}.
     */
    private static void drawRing(PoseStack pose, float cx, float cy, float innerR, float outerR,
                                 float startDeg, float endDeg, float r, float g, float b, float a) {
        // Blending lets the alpha values below 1 show the world behind the wheel.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::m_172811_);
        Tesselator tess = Tesselator.m_85913_();
        BufferBuilder buf = tess.m_85915_();
        // Every slice goes into one TRIANGLES batch, which tess.m_85914_ submits at the end,
        // giving one draw per call.
        buf.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.f_85815_);
        Matrix4f mat = pose.m_85850_().m_252922_();

        // The center disc call passes innerR 0 and spans -90° to 270°, so it takes the fan path
        // with 24 slices of 15° each.
        boolean fan = innerR <= 0;
        for (int step = 0; step < ARC_STEPS; step++) {
            // Slice angles are linear steps between start and end. Computing them in double keeps
            // the last slice ending exactly at endDeg.
            float a1 = (float) Math.toRadians(startDeg + (step / (double) ARC_STEPS) * (endDeg - startDeg));
            float a2 = (float) Math.toRadians(startDeg + ((step + 1) / (double) ARC_STEPS) * (endDeg - startDeg));
            float ox1 = cx + outerR * net.minecraft.util.Mth.m_14089_(a1);
            float oy1 = cy + outerR * net.minecraft.util.Mth.m_14031_(a1);
            float ox2 = cx + outerR * net.minecraft.util.Mth.m_14089_(a2);
            float oy2 = cy + outerR * net.minecraft.util.Mth.m_14031_(a2);
            if (fan) {
                // Triangle fan from dead center.
                buf.m_252986_(mat, cx, cy, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ox1, oy1, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ox2, oy2, 0f).m_85950_(r, g, b, a).m_5752_();
            } else {
                float ix1 = cx + innerR * net.minecraft.util.Mth.m_14089_(a1);
                float iy1 = cy + innerR * net.minecraft.util.Mth.m_14031_(a1);
                float ix2 = cx + innerR * net.minecraft.util.Mth.m_14089_(a2);
                float iy2 = cy + innerR * net.minecraft.util.Mth.m_14031_(a2);
                // Quad (outer1 → inner1 → inner2 → outer2) as two triangles.
                buf.m_252986_(mat, ox1, oy1, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ix1, iy1, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ix2, iy2, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ox1, oy1, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ix2, iy2, 0f).m_85950_(r, g, b, a).m_5752_();
                buf.m_252986_(mat, ox2, oy2, 0f).m_85950_(r, g, b, a).m_5752_();
            }
        }
        tess.m_85914_();
        // Blending is switched off again after the draw, so later rendering starts without it.
        RenderSystem.disableBlend();
    }
}
