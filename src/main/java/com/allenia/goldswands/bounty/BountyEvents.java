/*
 * Listens to game events and marks bounties complete when their goals are met. Kills and damage
 * from players are checked at once as they happen, while find-player and find-location goals are
 * polled once a second. Every handler first checks that the player is allowed to claim with
 * Bounties.counts, then hands the finish to Bounties.complete. Each loop runs over a copy of the
 * bounty list, because finishing a bounty may change the list while it is being walked.
 */
package com.allenia.goldswands.bounty;

import com.allenia.goldswands.pvp.PvpRulesEvents;
import com.allenia.goldswands.spells.SpellKillCredit;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Completes bounties when their objective is met: on kills, hits, and periodic proximity and
 * position checks.
 */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class BountyEvents {
    private BountyEvents() {
    }

    /** FIND_PLAYER: range to the target, in blocks. */
    private static final double FIND_RANGE = 8.0;
    /** FIND_LOCATION: range to a plain location, in blocks. */
    private static final double LOCATION_RANGE = 4.0;
    /** FIND_LOCATION: range to a base, in blocks. */
    private static final double BASE_RANGE = 24.0;

    /**
     * Decides whether player p now meets a FIND_LOCATION goal, using kind to choose the test. An
     * objectId that does not parse gives a null id and fails the biome and structure tests.
     */
    private static boolean reached(BountyData.Bounty b, ServerPlayer p) {
        ServerLevel level = p.m_284548_();
        ResourceLocation id = ResourceLocation.m_135820_(b.objectId);
        switch (b.kind) {
            case "biome": {
                return id != null && level.m_204166_(p.m_20183_())
                        .m_203565_(ResourceKey.m_135785_(Registries.f_256952_, id));
            }
            case "structure": {
                if (id == null) return false;
                Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(id);
                // A structure id that is not in the registry gives null and counts as not reached.
                return structure != null
                        && level.m_215010_().m_220524_(p.m_20183_(), structure).m_73603_();
            }
            default: {
                // Any kind other than biome or structure, base included, needs the player's
                // dimension id as text to equal dimension exactly.
                if (!level.m_46472_().m_135782_().toString().equals(b.dimension)) return false;
                double r = "base".equals(b.kind) ? BASE_RANGE : LOCATION_RANGE;
                // Squared distance is measured from the player to the middle of the block at pos.
                // For a base the radius is 24, so the limit is 576; otherwise it is 4, so the
                // limit is 16.
                return p.m_20182_().m_82531_(b.pos.m_123341_() + 0.5, b.pos.m_123342_() + 0.5,
                        b.pos.m_123343_() + 0.5) <= r * r;
            }
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDeath(LivingDeathEvent event) {
        // LOWEST priority means this runs after other listeners have had their chance to cancel
        // the death, and client-side deaths are ignored.
        if (event.isCanceled() || event.getEntity().m_9236_().m_5776_()) return;
        // The killer comes from SpellKillCredit, so a kill that the spell code credits to a player
        // counts here too.
        Player killerP = SpellKillCredit.killerOf(event);
        if (!(killerP instanceof ServerPlayer killer)) return;
        MinecraftServer server = killer.f_8924_;
        BountyData data = BountyData.get(server);
        if (data.all().isEmpty()) return;

        // Player targets: the killing blow completes the bounty.
        if (event.getEntity() instanceof ServerPlayer victim) {
            for (BountyData.Bounty b : new ArrayList<>(data.all())) {
                if (b.type != BountyData.Type.KILL_PLAYER) continue;
                if (!victim.m_20148_().equals(b.target)) continue;
                // Killing yourself never completes a bounty on yourself.
                if (killer == victim || !Bounties.counts(b, killer)) continue;
                // A kill doesn't count if the victim's PvP rules protect them from the killer.
                if (PvpRulesEvents.protectedFrom(victim, killer)) continue;
                Bounties.complete(server, b, killer);
            }
            // A player's death never counts toward KILL_MOBS, even when a player's entity type
            // matches objectId.
            return;
        }

        // Mob targets: count toward each.
        ResourceLocation typeId = ForgeRegistries.ENTITY_TYPES.getKey(event.getEntity().m_6095_());
        // An entity type with no registry key cannot match any objectId.
        if (typeId == null) return;
        String id = typeId.toString();
        for (BountyData.Bounty b : new ArrayList<>(data.all())) {
            if (b.type != BountyData.Type.KILL_MOBS || !b.objectId.equals(id)
                    || !Bounties.counts(b, killer))
                continue;
            // Kills are counted per killer, so two hunters on one bounty each need the full count.
            // With count 5, the fifth kill by one player finishes it and the fourth shows "(4/5)".
            int n = b.progress.merge(killer.m_20148_(), 1, Integer::sum);
            data.m_77762_();
            if (n >= b.count) {
                Bounties.complete(server, b, killer);
            } else {
                // The progress message goes to the killer with the overlay flag set, so it appears
                // above the hotbar and not in chat.
                killer.m_5661_(Component.m_237113_("Bounty: ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Bounties.describe(b)).m_130946_(" (" + n + "/" + b.count + ")"), true);
            }
        }
    }

    /** HIT_PLAYER: any damage dealt to the target by another player completes the bounty. */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDamage(LivingDamageEvent event) {
        // Damage that was cancelled or is zero or less does not count as a hit.
        if (event.isCanceled() || event.getAmount() <= 0) return;
        if (!(event.getEntity() instanceof ServerPlayer victim)) return;
        // The attacker is the entity the damage source names, and it must be another player.
        // Non-player attackers and self-damage are skipped.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer attacker) || attacker == victim)
            return;
        MinecraftServer server = victim.f_8924_;
        BountyData data = BountyData.get(server);
        if (data.all().isEmpty()) return;
        for (BountyData.Bounty b : new ArrayList<>(data.all())) {
            if (b.type != BountyData.Type.HIT_PLAYER || !victim.m_20148_().equals(b.target))
                continue;
            if (!Bounties.counts(b, attacker)) continue;
            // Same PvP protection rule as KILL_PLAYER above.
            if (PvpRulesEvents.protectedFrom(victim, attacker)) continue;
            Bounties.complete(server, b, attacker);
        }
    }

    /** FIND_PLAYER and FIND_LOCATION checks, once a second. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = event.getServer();
        // The server's tick count is checked modulo 20, so these checks run once every 20 ticks.
        if (server.m_129921_() % 20 != 0) return;
        BountyData data = BountyData.get(server);
        if (data.all().isEmpty()) return;
        List<ServerPlayer> players = server.m_6846_().m_11314_();
        for (BountyData.Bounty b : new ArrayList<>(data.all())) {
            if (b.type != BountyData.Type.FIND_PLAYER) {
                if (b.type == BountyData.Type.FIND_LOCATION) {
                    for (ServerPlayer p : players) {
                        // Spectators are skipped. The first counting player in list order who has
                        // reached the place gets the bounty, and the break stops a second claim in
                        // the same pass.
                        if (!p.m_5833_() && Bounties.counts(b, p) && reached(b, p)) {
                            Bounties.complete(server, b, p);
                            break;
                        }
                    }
                }
                continue;
            }
            ServerPlayer target = server.m_6846_().m_11259_(b.target);
            // An offline or spectating target cannot be found, so the bounty stays open until a
            // later pass.
            if (target == null || target.m_5833_()) continue;
            for (ServerPlayer p : players) {
                if (p == target || p.m_5833_()) continue;
                // Players in different levels are compared by level identity and skipped, so the
                // distance check only ever measures within one dimension.
                if (p.m_9236_() != target.m_9236_()) continue;
                if (!Bounties.counts(b, p)) continue;
                // 8 blocks squared is 64, so a finder must be at most 8 blocks from the target.
                // The first such player in list order gets the bounty.
                if (p.m_20280_(target) <= FIND_RANGE * FIND_RANGE) {
                    Bounties.complete(server, b, p);
                    break;
                }
            }
        }
    }
}
