/*
 * Holds a spell page's registry id in its NBT, written by rollOf, and maps that id to a colour
 * theme through themeOf. When used, it plays the horn animation for its use time, and only on the
 * server does it award the advancement, send the user a vision packet carrying the theme ordinal
 * and VISION_TICKS, spawn particles and sounds, and consume one item. The tooltip reads the same
 * tag to name the stored page.
 */
package com.allenia.goldswands.items;

import net.minecraft.world.item.Item;

/**
 * A rolled spell page. Using it awards an advancement, sends the user a bloom
 * vision coloured by the spell's theme, and puffs theme-coloured particles and
 * sounds in front of the player's face.
 */
public class AtlasBloomRollItem extends Item {
    /**
     * rollOf writes the id string under this key, and themeOf and the tooltip read it back.
     */
    public static final String TAG_SPELL = "RolledSpell";
    /**
     * Sent in the packet as the length of the vision: 600 ticks.
     */
    public static final int VISION_TICKS = 600; // 30s
    public static final int ROLL_MANA = 5;

    /** Bloom theme per spell lineage, each with its colour. */
    public enum Theme {
        /**
         * Colours are 0xRRGGBB. Constant names must match ForeignSpellRegistry.Element names for
         * themeOf to find them, and the packet carries the ordinal, so reordering or inserting
         * constants changes the number sent for existing themes.
         */
        EARTH(0x6E9A3A), WATER(0x3F86E4), LIGHTNING(0xFFE66A), FIRE(0xFF6A1A),
        SOUL(0x47D6E0), SCULK(0x0F5560), ACID(0x9BE33A), PILLAGER(0x8A8F8C),
        BARBARIAN(0xC0262A), GAMBLER(0xF2C230), CLERIC(0xFFF3C0),
        VOID(0x6A2AA8), FALSE_REALMS(0xC8CCE8), ARCANE(0xD39DFF);
        public final int color;
        Theme(int color) { this.color = color; }
    }

    public AtlasBloomRollItem() {
        super(new Item.Properties().m_41487_(16));
    }

    /** Makes a roll holding the page's item id, or an empty stack if it is not a spell page. */
    public static net.minecraft.world.item.ItemStack rollOf(
            net.minecraft.world.item.ItemStack page) {
        // For anything that is not a spell page, the shared empty stack is returned, so callers
        // should check for empty.
        if (!(page.m_41720_() instanceof SpellPageItem)) return net.minecraft.world.item.ItemStack.f_41583_;
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(page.m_41720_());
        if (id == null) return net.minecraft.world.item.ItemStack.f_41583_;
        net.minecraft.world.item.ItemStack roll = new net.minecraft.world.item.ItemStack(ModItems.ATLAS_BLOOM_ROLL.get());
        // Stored as the id's string form, which themeOf parses back.
        roll.m_41784_().m_128359_(TAG_SPELL, id.toString());
        return roll;
    }

    /** The roll's theme: false realms, the spell's foreign element, or arcane otherwise. */
    public static Theme themeOf(net.minecraft.world.item.ItemStack roll) {
        // A missing tag yields an empty id, which skips both lookups and ends at ARCANE.
        String spellId = roll.m_41782_() ? roll.m_41783_().m_128461_(TAG_SPELL) : "";
        net.minecraft.world.item.Item page = spellId.isEmpty() ? null
                : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                        net.minecraft.resources.ResourceLocation.m_135820_(spellId));
        // Checked before the element lookup, so false-realm pages get this theme even if the
        // registry also reports an element for them.
        if (page instanceof FalseRealmSpellPageItem) return Theme.FALSE_REALMS;
        ForeignSpellRegistry.Element element =
                spellId.isEmpty() ? null : ForeignSpellRegistry.elementOf(spellId);
        if (element == null) return Theme.ARCANE;
        // An element with no Theme of the same name falls back to ARCANE instead of throwing.
        try { return Theme.valueOf(element.name()); }
        catch (IllegalArgumentException e) { return Theme.ARCANE; }
    }

    // Plays the horn animation while in use.
    @Override
    public net.minecraft.world.item.UseAnim m_6164_(net.minecraft.world.item.ItemStack stack) {
        return net.minecraft.world.item.UseAnim.TOOT_HORN;
    }

    @Override
    public int m_8105_(net.minecraft.world.item.ItemStack stack) {
        // Use time in ticks; the effects run only once this use completes.
        return 40; // 2 seconds
    }

    @Override
    public net.minecraft.world.InteractionResultHolder<net.minecraft.world.item.ItemStack> m_7203_(
            net.minecraft.world.level.Level level, net.minecraft.world.entity.player.Player player,
            net.minecraft.world.InteractionHand hand) {
        return net.minecraft.world.item.ItemUtils.m_150959_(level, player, hand);
    }

    @Override
    public net.minecraft.world.item.ItemStack m_5922_(net.minecraft.world.item.ItemStack stack,
            net.minecraft.world.level.Level level, net.minecraft.world.entity.LivingEntity user) {
        // On the client, or for a user who is not a server player, the stack comes back unchanged
        // and nothing happens.
        if (!(user instanceof net.minecraft.server.level.ServerPlayer player)
                || !(level instanceof net.minecraft.server.level.ServerLevel serverLevel)) return stack;

        Theme theme = themeOf(stack);

        com.allenia.goldswands.advancement.ModAdvancements.award(player, "bloom_dreams", "done");
        com.allenia.goldswands.network.ModNetwork.CHANNEL.send(
                net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player),
                new com.allenia.goldswands.network.BloomVisionPacket(theme.ordinal(), VISION_TICKS));

        int c = theme.color;
        // Splits the packed colour into channels; for EARTH, 0x6E9A3A gives 110/255≈0.43,
        // 154/255≈0.60 and 58/255≈0.23.
        net.minecraft.core.particles.DustParticleOptions dust = new net.minecraft.core.particles.DustParticleOptions(
                new org.joml.Vector3f((c >> 16 & 0xFF) / 255f, (c >> 8 & 0xFF) / 255f, (c & 0xFF) / 255f), 1.4f);
        // Moves 0.6 along the facing vector and 0.15 down from the starting point, so the puff
        // appears just ahead of and below it.
        net.minecraft.world.phys.Vec3 mouth = player.m_146892_()
                .m_82549_(player.m_20154_().m_82490_(0.6)).m_82520_(0, -0.15, 0);
        // 30 dust particles with spread 0.35, 0.2 and 0.35, followed by 12 particles of a second
        // type.
        serverLevel.m_8767_(dust, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 30, 0.35, 0.2, 0.35, 0.02);
        serverLevel.m_8767_(net.minecraft.core.particles.ParticleTypes.f_175833_, mouth.f_82479_, mouth.f_82480_, mouth.f_82481_, 12, 0.3, 0.2, 0.3, 0.01);
        serverLevel.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_11937_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.4f, 1.6f);
        serverLevel.m_5594_(null, player.m_20183_(), net.minecraft.sounds.SoundEvents.f_276532_,
                net.minecraft.sounds.SoundSource.PLAYERS, 0.8f, 0.7f);

        // The stack is returned even after shrinking; if it held one item, it is now empty.
        if (!player.m_150110_().f_35937_) stack.m_41774_(1);
        return stack;
    }

    @Override
    public void m_7373_(net.minecraft.world.item.ItemStack stack, @org.jetbrains.annotations.Nullable net.minecraft.world.level.Level level,
            java.util.List<net.minecraft.network.chat.Component> tooltip,
            net.minecraft.world.item.TooltipFlag flag) {
        String spellId = stack.m_41782_() ? stack.m_41783_().m_128461_(TAG_SPELL) : "";
        net.minecraft.world.item.Item page = spellId.isEmpty() ? null
                : net.minecraftforge.registries.ForgeRegistries.ITEMS.getValue(
                        net.minecraft.resources.ResourceLocation.m_135820_(spellId));
        // A line is added only when the stored id resolves to an item; an empty tag adds nothing.
        if (page != null) {
            tooltip.add(net.minecraft.network.chat.Component.m_237110_(
                    "item.goldswands.atlas_bloom_roll.rolled_in", page.m_41466_())
                    .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
        }
    }
}
