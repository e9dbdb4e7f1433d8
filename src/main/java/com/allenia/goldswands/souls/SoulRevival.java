/*
 * Runs the Soul Altar rite. onAltarItem screens an item that lands on the altar and opens a
 * chest-style list of the thrower's souls from TamedSouls; a click in that list leads to revive.
 * Both steps read item entities in the same box around the altar, so the Name Tag and Soul Runes
 * must still lie there when the click comes. revive checks the altar again, removes the soul from
 * TamedSouls and takes the payment. It then spawns a new tame dragon from the saved entity data,
 * tagged so that a later death updates the same soul record.
 */
package com.allenia.goldswands.souls;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.economy.ChestGui;
import com.allenia.goldswands.entity.ModEntities;
import com.allenia.goldswands.items.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * The Soul Altar: a Name Tag thrown onto the altar opens the thrower's list of fallen tamed
 * creatures, newest first. Clicking a dragon's soul revives it in place as a Soul dragon. The
 * cost climbs with every death: a soul that has fallen N times needs N Soul Runes lying on the
 * altar, and they are consumed, together with the tag.
 */
public final class SoulRevival {

    /**
     * Set in the Name Tag item entity's persistent data once it has been handled, so a later call
     * for the same item entity returns early.
     */
    private static final String OPENED_TAG = "GoldswandsSoulListOpened";
    /**
     * Horizontal amount added on each side of the altar block's box. With the vertical 1.0 this
     * makes a search box 4 by 3 by 4 blocks centred on the altar.
     */
    private static final double ALTAR_REACH = 1.5;

    private SoulRevival() {}

    /** An item just landed on the altar. */
    public static void onAltarItem(ServerLevel level, BlockPos altar, ItemEntity item) {
        // Only the Name Tag opens the list.
        if (!item.getItem().is(Items.NAME_TAG)) {
            return;
        }
        // Each tag opens the list only once.
        if (item.getPersistentData().getBoolean(OPENED_TAG)) {
            return;
        }
        if (!(item.getOwner() instanceof ServerPlayer player)) {
            return;
        }
        // Compared against squared distance: 256 = 16 × 16.
        if (player.distanceToSqr(item) > 256) {
            return; // the thrower must be within 16 blocks
        }
        // The mark is set before the soul lookup, so even the "no souls" reply is given only once
        // for this item entity.
        item.getPersistentData().putBoolean(OPENED_TAG, true);

        List<TamedSouls.Soul> souls = TamedSouls.get(level.getServer()).soulsOf(player.getUUID());
        if (souls.isEmpty()) {
            player.displayClientMessage(Component.literal(
                            "No souls of yours wait to be revived.")
                    .withStyle(ChatFormatting.GRAY), true);
            return;
        }
        open(player, level, altar);
    }

    /**
     * Sums Soul Runes over every stack in the altar box; for example, stacks of 2 and 3 give 5.
     * The result is used only for the list labels.
     */
    private static int runesOn(ServerLevel level, BlockPos altar) {
        int n = 0;
        for (ItemEntity e : items(level, altar)) {
            if (e.getItem().is(ModItems.SOUL_RUNE.get())) {
                n += e.getItem().getCount();
            }
        }
        return n;
    }

    private static List<ItemEntity> items(ServerLevel level, BlockPos altar) {
        return level.getEntitiesOfClass(ItemEntity.class,
                new AABB(altar).inflate(ALTAR_REACH, 1.0, ALTAR_REACH), Entity::isAlive);
    }

    // ---- The list ------------------------------------------------------------------------

    private static boolean hasDeadVariant(TamedSouls.Soul soul) {
        // Only souls recorded under the tame dragon's registry id, in the same string form
        // TamedSouls stores, can be revived. Every other creature type shows as having no dead
        // form.
        return ModEntities.TAME_DRAGON.getId().toString().equals(soul.type());
    }

    private static void open(ServerPlayer player, ServerLevel level, BlockPos altar) {
        List<TamedSouls.Soul> souls = TamedSouls.get(level.getServer()).soulsOf(player.getUUID());
        // At most 54 souls fit: six rows of nine. rows rounds up, so 10 souls give (10+8)/9 = 2
        // rows, and zero souls still give one row.
        int shown = Math.min(54, souls.size());
        int rows = Math.max(1, (shown + 8) / 9);
        ChestGui.open(player, Component.literal("Souls of your fallen"), rows, gui -> {
            // The rune count is read once, when the list is built, so the affordability labels can
            // go stale; revive counts again.
            int runes = runesOn(level, altar);
            for (int i = 0; i < shown; i++) {
                // The list is stored oldest first, so slot i maps to index size-1-i. With 3 souls,
                // slot 0 shows index 2.
                TamedSouls.Soul s = souls.get(souls.size() - 1 - i); // newest first
                boolean revivable = hasDeadVariant(s);
                boolean affordable = runes >= s.deaths();
                EntityType<?> type = ForgeRegistries.ENTITY_TYPES
                        .getValue(new ResourceLocation(s.type()));
                String typeName = type == null ? s.type() : type.getDescription().getString();
                // The icon and title colour show three states: Name Tag for a type with no dead
                // form, Ender Eye when the runes on the altar cover the death count, Barrier when
                // they fall short.
                ItemStack icon = ChestGui.button(
                        !revivable ? Items.NAME_TAG
                                : affordable ? Items.ENDER_EYE : Items.BARRIER,
                        Component.literal(s.name()).withStyle(!revivable ? ChatFormatting.GRAY
                                : affordable ? ChatFormatting.AQUA : ChatFormatting.GRAY),
                        ChestGui.line(typeName, ChatFormatting.DARK_GRAY),
                        ChestGui.line("Died " + s.deaths() + " time"
                                + (s.deaths() == 1 ? "" : "s") + " - costs " + s.deaths()
                                + " Soul Rune" + (s.deaths() == 1 ? "" : "s"),
                                ChatFormatting.GRAY),
                        !revivable
                                ? ChestGui.line("No dead form yet", ChatFormatting.DARK_RED)
                                : affordable
                                        ? ChestGui.line("Click to revive it as a Soul dragon",
                                        ChatFormatting.GREEN)
                                        : ChestGui.line("Not enough Soul Runes on the altar ("
                                        + runes + ")", ChatFormatting.RED));
                gui.set(i, icon);
            }
            // Clicks past shown are ignored, and a slot maps to the list with the same
            // newest-first formula as the icons. Affordability is not checked here: a click on any
            // revivable soul closes the screen and leaves the rune check to revive.
            gui.onClick((p, slot, type, b) -> {
                if (slot >= shown) {
                    return;
                }
                TamedSouls.Soul s = souls.get(souls.size() - 1 - slot);
                if (!hasDeadVariant(s)) {
                    return;
                }
                p.closeContainer();
                revive(p, level, altar, s);
            });
        });
    }

    // ---- The rite ------------------------------------------------------------------------

    private static void revive(ServerPlayer player, ServerLevel level, BlockPos altar,
                               TamedSouls.Soul soul) {
        // Re-check the altar now: the runes and the tag may have moved since the list opened.
        List<ItemEntity> on = items(level, altar);
        // Only the first Name Tag found is used, while runes are summed over every stack, as in
        // runesOn.
        ItemEntity tag = null;
        int runes = 0;
        for (ItemEntity e : on) {
            if (tag == null && e.getItem().is(Items.NAME_TAG)) {
                tag = e;
            }
            if (e.getItem().is(ModItems.SOUL_RUNE.get())) {
                runes += e.getItem().getCount();
            }
        }
        if (tag == null) {
            msg(player, "The name tag is gone from the altar.");
            return;
        }
        if (runes < soul.deaths()) {
            msg(player, "It needs " + soul.deaths() + " Soul Runes on the altar.");
            return;
        }
        TamedSouls data = TamedSouls.get(level.getServer());
        // take removes the soul before any item is consumed, so a repeated request for the same
        // soul stops here without paying.
        if (data.take(player.getUUID(), soul.id()) == null) {
            msg(player, "That soul has already been revived.");
            return;
        }

        // Pay the price: one tag and one rune per death, taken stack by stack.
        tag.getItem().shrink(1);
        if (tag.getItem().isEmpty()) {
            tag.discard();
        }
        // Runes are taken in the order the entities were found. For example, 3 deaths with stacks
        // of 2 and 5 empties and discards the first stack and leaves 4 in the second. The isAlive
        // check skips entities discarded since the scan.
        int owed = soul.deaths();
        for (ItemEntity e : on) {
            if (owed <= 0) {
                break;
            }
            if (!e.isAlive() || !e.getItem().is(ModItems.SOUL_RUNE.get())) {
                continue;
            }
            int take = Math.min(owed, e.getItem().getCount());
            e.getItem().shrink(take);
            owed -= take;
            if (e.getItem().isEmpty()) {
                e.discard();
            }
        }

        TameDragon dragon = ModEntities.TAME_DRAGON.get().create(level);
        if (dragon == null) {
            return;
        }
        // Working on a copy leaves the soul's saved tag unchanged by the key removal below.
        CompoundTag body = soul.body().copy();
        // Drop the saved state that must not carry over into the new entity.
        for (String k : new String[]{"UUID", "Health", "DeathTime", "HurtTime", "HurtByTimestamp",
                "Fire", "active_effects", "ActiveEffects", "Motion", "FallDistance", "Brain",
                "Leash", "Passengers"}) {
            body.remove(k);
        }
        // load applies the trimmed tag. The random UUID set next keeps the revived dragon from
        // reusing the dead entity's id, since the UUID key was stripped.
        dragon.load(body);
        dragon.setUUID(UUID.randomUUID());
        dragon.setKind("soul");
        // TamedSouls.onDeath reads these two tags back: it keys the soul on SOUL_ID_TAG and counts
        // on from DEATHS_TAG.
        dragon.getPersistentData().putUUID(TamedSouls.SOUL_ID_TAG, soul.id());
        dragon.getPersistentData().putInt(TamedSouls.DEATHS_TAG, soul.deaths());
        // Placed at the altar's centre, 1.2 above it, and turned 180 degrees from the player's
        // yaw, so it faces a player who is looking at the altar.
        dragon.moveTo(altar.getX() + 0.5, altar.getY() + 1.2, altar.getZ() + 0.5,
                player.getYRot() + 180f, 0f);
        // The Health key was dropped from the body, so health is set to the maximum after load.
        dragon.setHealth(dragon.getMaxHealth());
        dragon.tame(player);
        dragon.setPersistenceRequired();
        level.addFreshEntity(dragon);
        ModAdvancements.award(player, "back_from_the_brink", "done");

        level.sendParticles(ParticleTypes.SOUL_FIRE_FLAME, altar.getX() + 0.5, altar.getY() + 1.5,
                altar.getZ() + 0.5, 80, 0.8, 1.0, 0.8, 0.05);
        level.sendParticles(ParticleTypes.SOUL, altar.getX() + 0.5, altar.getY() + 1.5,
                altar.getZ() + 0.5, 40, 0.6, 0.8, 0.6, 0.05);
        level.playSound(null, altar, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS,
                2.0f, 0.6f);
        level.playSound(null, altar, SoundEvents.ENDER_EYE_DEATH, SoundSource.PLAYERS, 1.0f, 1.4f);
        player.displayClientMessage(Component.literal(
                        soul.name() + " returns from death as a Soul dragon.")
                .withStyle(ChatFormatting.DARK_AQUA), false);
    }

    private static void msg(ServerPlayer p, String text) {
        // true shows the text above the hotbar rather than in chat.
        p.displayClientMessage(Component.literal(text).withStyle(ChatFormatting.RED), true);
    }
}
