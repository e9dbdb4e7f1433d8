/*
 * Binds one player to another through a Summoning Scroll, then lets the binder pull the bound
 * player over and send them back. use sends a blank scroll either to force, which rolls a chance
 * based on health, or to ask, which stores a Request in PENDING until answer is called from the
 * chat command. Both successful paths end in seal, which gives the binder a scroll built by
 * makeScroll. toggle later reads that scroll's tag and keeps a return point in the bound player's
 * persistent data under RETURN_TAG, keyed by the scroll's random Id, so the next use of the same
 * scroll sends them back.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.advancement.ModAdvancements;
import com.allenia.goldswands.entity.SpawnSpots;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Player-to-player contracts. A player right-clicks another with a BLANK Summoning Scroll:
 *
 *   - plain use      → the target is asked; sealing needs their consent (they are
 *                      offered [Accept]/[Decline] in chat and have 30 seconds);
 *   - shift-use      → the bind is FORCED. The chance it holds is 75% times the
 *                      fraction of health the target is missing (full health → 0%,
 *                      half health → 37.5%). A failed bind still consumes the scroll
 *                      and tells the target who tried.
 *
 * Either seal gives the binder a Summoning Scroll tagged with the bound player.
 * With it the binder can summon the bound player to themselves and send them back
 * (5s recovery between summons).
 */
public final class PlayerContracts {

    /** Marker tag on a signed player contract. */
    public static final String TAG = "GoldswandsPlayerContract";

    /**
     * Key in the bound player's persistent data holding the Contract id, the dimension and the
     * X/Y/Z to return them to.
     */
    private static final String RETURN_TAG = "GoldswandsContractReturn";
    private static final double FORCE_MAX_CHANCE = 0.75;
    /**
     * 600 ticks, which is the 30 seconds an offer stays answerable at 20 ticks per second; it is
     * compared against level game time.
     */
    private static final int CONSENT_TICKS = 20 * 30;
    /**
     * 100 ticks (5 seconds) between summons. It is stored per scroll as NextSummon, and sending a
     * player back is not limited by it.
     */
    private static final int SUMMON_COOLDOWN_TICKS = 20 * 5;

    private PlayerContracts() {
    }

    /** target → pending offer awaiting their answer. */
    private record Request(UUID asker, long expires) {
    }

    /**
     * Holds at most one offer per target. An entry is removed only when answer runs, so an expired
     * offer stays until then or until a newer offer replaces it.
     */
    private static final Map<UUID, Request> PENDING = new HashMap<>();

    public static boolean isPlayerContract(ItemStack stack) {
        // A stack counts as a contract only if it has a tag and that tag contains the TAG
        // compound, so blank scrolls fail this check.
        return stack.m_41782_() && stack.m_41783_().m_128441_(TAG);
    }

    /** The bound player's name. */
    public static Component boundName(ItemStack stack) {
        // Assumes the stack has a tag, so callers check isPlayerContract first; the name shown is
        // the string stored when the scroll was sealed.
        CompoundTag c = stack.m_41783_().m_128469_(TAG);
        return Component.m_237113_(c.m_128461_("Name"));
    }

    private static ItemStack makeScroll(ServerPlayer owner, ServerPlayer bound) {
        ItemStack s = new ItemStack(ModItems.SUMMONING_SCROLL.get());
        CompoundTag t = new CompoundTag();
        // Player is the UUID that toggle looks up to find the bound player online; Name is used
        // only in messages.
        t.m_128362_("Player", bound.m_20148_());
        t.m_128359_("Name", bound.m_36316_().getName());
        t.m_128362_("Owner", owner.m_20148_());
        // A fresh random Id for each sealed scroll lets toggle tell whether a stored return point
        // came from this scroll or from another.
        t.m_128362_("Id", UUID.randomUUID());
        s.m_41784_().m_128365_(TAG, t);
        return s;
    }

    /** The entry point: a BLANK scroll was right-clicked on {@code target}. */
    public static void use(ServerLevel level, ServerPlayer asker, ItemStack blank, ServerPlayer target) {
        // When m_6144_ is true the bind is forced and the scroll is spent; otherwise only an offer
        // is sent and the scroll in hand is kept.
        if (asker.m_6144_()) force(level, asker, blank, target);
        else ask(level, asker, target);
    }

    // --- binding ----------------------------------------------------------

    private static void force(ServerLevel level, ServerPlayer asker, ItemStack blank, ServerPlayer target) {
        // The chance scales with missing health: 10 of 20 gives 0.75 × (1 − 0.5) = 0.375, and at
        // full health it is 0, so the bind can never hold.
        double chance = FORCE_MAX_CHANCE * (1 - target.m_21223_() / target.m_21233_());
        // The scroll is spent before the roll, so a failed attempt costs it too.
        blank.m_41774_(1);
        if (asker.m_217043_().m_188500_() >= chance) {
            level.m_5594_(null, asker.m_20183_(), SoundEvents.f_12018_, SoundSource.PLAYERS, 1.0F, 0.8F);
            asker.m_5661_(Component.m_237113_("They resisted the contract - the scroll crumbles.")
                    .m_130940_(ChatFormatting.RED), true);
            target.m_213846_(Component.m_237113_(asker.m_36316_().getName()
                    + " tried to bind you with a contract, and failed.").m_130940_(ChatFormatting.RED));
            return;
        }
        seal(level, asker, target, true);
    }

    private static void ask(ServerLevel level, ServerPlayer asker, ServerPlayer target) {
        // The deadline is absolute game time, now + 600. A second offer to the same target
        // overwrites this entry, whoever makes it.
        PENDING.put(target.m_20148_(), new Request(asker.m_20148_(), level.m_46467_() + CONSENT_TICKS));
        Component accept = Component.m_237113_("[Accept]").m_130938_(s -> s
                .m_131140_(ChatFormatting.GREEN).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/contract accept"))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                        Component.m_237113_("Let them summon you with their scroll"))));
        Component decline = Component.m_237113_("[Decline]").m_130938_(s -> s
                .m_131140_(ChatFormatting.RED).m_131136_(true)
                .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/contract decline")));
        target.m_213846_(Component.m_237113_(asker.m_36316_().getName()
                        + " offers you a summoning contract. ")
                .m_130940_(ChatFormatting.LIGHT_PURPLE).m_7220_(accept).m_130946_(" ").m_7220_(decline));
        asker.m_5661_(Component.m_237113_("Contract offered - waiting for them to accept (30s).")
                .m_130940_(ChatFormatting.GRAY), true);
    }

    /** Called by {@code /contract accept|decline} — the target answers the offer. */
    public static int answer(ServerPlayer target, boolean yes) {
        // Removing the entry first means any reply, even one to an expired offer, clears it. An
        // offer is still honoured on the tick equal to its deadline.
        Request r = PENDING.remove(target.m_20148_());
        if (r == null || r.expires() < target.m_9236_().m_46467_()) {
            target.m_213846_(Component.m_237113_("You have no contract offer waiting.")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        ServerPlayer asker = target.m_20194_().m_6846_().m_11259_(r.asker());
        if (asker == null) {
            target.m_213846_(Component.m_237113_("They're gone - the offer lapses.")
                    .m_130940_(ChatFormatting.GRAY));
            return 0;
        }
        if (!yes) {
            asker.m_213846_(Component.m_237113_(target.m_36316_().getName()
                    + " declined your contract.").m_130940_(ChatFormatting.RED));
            target.m_213846_(Component.m_237113_("You declined the contract.")
                    .m_130940_(ChatFormatting.GRAY));
            // A decline counts as handled, so it returns 1 like a successful seal.
            return 1;
        }
        // Consent needs a blank scroll still to seal with.
        for (ItemStack s : asker.m_150109_().f_35974_) {
            if (s.m_41720_() instanceof SummoningScrollItem && !SummoningContract.hasContract(s)) {
                s.m_41774_(1);
                seal(asker.m_284548_(), asker, target, false);
                return 1;
            }
        }
        asker.m_213846_(Component.m_237113_("You have no blank Summoning Scroll left to seal it with.")
                .m_130940_(ChatFormatting.RED));
        target.m_213846_(Component.m_237113_("The contract couldn't be sealed.")
                .m_130940_(ChatFormatting.GRAY));
        return 0;
    }

    private static void seal(ServerLevel level, ServerPlayer owner, ServerPlayer bound, boolean forced) {
        ItemStack scroll = makeScroll(owner, bound);
        // If the owner's inventory can't take the new scroll, it is dropped at the owner instead.
        if (!owner.m_150109_().m_36054_(scroll)) owner.m_36176_(scroll, false);
        level.m_5594_(null, owner.m_20183_(), SoundEvents.f_11887_, SoundSource.PLAYERS, 1.0F, 1.2F);
        ModAdvancements.award(owner, "signed_in_blood", "done");
        owner.m_5661_(Component.m_237113_("Contract sealed with ").m_130940_(ChatFormatting.GREEN)
                .m_7220_(Component.m_237113_(bound.m_36316_().getName()).m_130940_(ChatFormatting.AQUA)), true);
        bound.m_213846_(Component.m_237113_((forced ? "You have been bound" : "You are now bound")
                + " by " + owner.m_36316_().getName() + "'s summoning contract.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }

    // --- summoning --------------------------------------------------------

    /**
     * Use a signed contract: summon the bound player to you, or — if they're already
     * summoned — send them back.
     */
    public static void toggle(ServerLevel level, Player owner, ItemStack scroll) {
        CompoundTag t = scroll.m_41783_().m_128469_(TAG);
        ServerPlayer bound = level.m_7654_().m_6846_().m_11259_(t.m_128342_("Player"));
        // An offline or dead bound player blocks both summoning and sending back, so a stored
        // return point waits until they can be reached.
        if (bound == null || !bound.m_6084_()) {
            owner.m_5661_(Component.m_237113_(t.m_128461_("Name") + " can't answer the summons right now.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        String id = t.m_128342_("Id").toString();
        CompoundTag back = bound.getPersistentData().m_128469_(RETURN_TAG);
        // The stored point is used only when its Contract matches this scroll's Id. A point left
        // by another scroll is ignored, and this summon overwrites it.
        if (id.equals(back.m_128461_("Contract"))) {
            // They're here — send them back where they came from.
            ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_,
                    new ResourceLocation(back.m_128461_("Dim")));
            ServerLevel home = level.m_7654_().m_129880_(dim);
            // If the saved dimension doesn't resolve, the player goes to the level from m_129783_
            // at the saved coordinates.
            if (home == null) home = level.m_7654_().m_129783_();
            bound.m_8999_(home, back.m_128459_("X"), back.m_128459_("Y"), back.m_128459_("Z"),
                    bound.m_146908_(), bound.m_146909_());
            // Clearing the mark makes the next use summon again instead of sending back.
            bound.getPersistentData().m_128473_(RETURN_TAG);
            home.m_5594_(null, bound.m_20183_(), SoundEvents.f_12052_, SoundSource.PLAYERS, 0.8F, 1.4F);
            owner.m_5661_(Component.m_237113_(t.m_128461_("Name") + " returns to where they were.")
                    .m_130940_(ChatFormatting.GRAY), true);
            return;
        }
        long now = level.m_46467_();
        // Remaining time is shown in whole seconds by integer division, so 70 ticks left shows as
        // 3s.
        if (t.m_128454_("NextSummon") > now) {
            owner.m_5661_(Component.m_237113_("Still recovering - "
                    + (t.m_128454_("NextSummon") - now) / 20 + "s").m_130940_(ChatFormatting.YELLOW), true);
            return;
        }
        // Remember where they stand before rehoming them, then pull them to the caster.
        CompoundTag mark = new CompoundTag();
        mark.m_128359_("Contract", id);
        mark.m_128359_("Dim", bound.m_9236_().m_46472_().m_135782_().toString());
        mark.m_128347_("X", bound.m_20185_());
        mark.m_128347_("Y", bound.m_20186_());
        mark.m_128347_("Z", bound.m_20189_());
        bound.getPersistentData().m_128365_(RETURN_TAG, mark);
        // The target point is 2 blocks ahead of the owner on the horizontal plane: the look
        // vector's Y is zeroed, then it is normalised and scaled by 2. SpawnSpots.clearSpot then
        // chooses the actual spot from it and the owner's position.
        Vec3 ahead = owner.m_20182_().m_82549_(owner.m_20154_().m_82542_(1, 0, 1).m_82541_().m_82490_(2.0));
        Vec3 spot = SpawnSpots.clearSpot(level, bound, ahead, owner.m_20182_());
        // Yaw is the owner's plus 180 so the summoned player faces the owner, with level pitch.
        bound.m_8999_(level, spot.f_82479_, spot.f_82480_, spot.f_82481_, owner.m_146908_() + 180f, 0f);
        // The cooldown is written into this scroll's own tag, so each contract scroll recovers on
        // its own.
        t.m_128356_("NextSummon", now + SUMMON_COOLDOWN_TICKS);
        level.m_5594_(null, BlockPos.m_274446_(spot), SoundEvents.f_12049_, SoundSource.PLAYERS, 0.9F, 1.1F);
        bound.m_213846_(Component.m_237113_(owner.m_36316_().getName() + " has summoned you.")
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
