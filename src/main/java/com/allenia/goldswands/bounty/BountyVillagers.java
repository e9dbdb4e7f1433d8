/*
 * Lets villagers near bounty boards post bounties of their own. Every 600 ticks, at the END phase
 * of a server level tick, each board that passes the checks gets a 15% roll. A winning board sends
 * one eligible villager within 32 blocks walking to it and records the villager in WALKING with a
 * deadline. Every 10 ticks, tickWalkers re-checks each walker. Once a walker is close enough, post
 * builds a kill or delivery bounty for it; a walker that times out or fails the entity check is
 * dropped. WALKING is static state shared by all levels and keyed by villager UUID, and both
 * recruiting and posting stop at MAX_NPC_QUESTS.
 */
package com.allenia.goldswands.bounty;

import com.allenia.goldswands.economy.ItemPrices;
import com.allenia.goldswands.economy.Money;
import com.allenia.goldswands.economy.ServerEcoState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.npc.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "goldswands")
public final class BountyVillagers {

    /** how often to roll for a new NPC bounty-post */
    private static final int CHECK_EVERY_TICKS = 600;
    /** chance per board and check to recruit one villager */
    private static final float POST_CHANCE = 0.15f;
    /** radius around a board in which villagers are recruited */
    private static final double RECRUIT_RANGE = 32.0;
    /**
     * Game ticks a recruited villager has to reach its board, counted from the recruiting tick;
     * after that tickWalkers drops the entry.
     */
    private static final int WALK_TIMEOUT_TICKS = 1200;
    /**
     * Cap on BountyData.npcCount(). Once the cap is reached, walkers already under way are removed
     * on arrival without posting.
     */
    private static final int MAX_NPC_QUESTS = 12;

    private BountyVillagers() {}

    /**
     * One pending walk: the level it was recruited in, the target board, and the game time after
     * which it is abandoned. The level lets the per-level tickWalkers skip entries that belong to
     * other levels.
     */
    private record Walker(ServerLevel level, BlockPos board, long deadline) {}
    /** villager → the board it's walking to */
    private static final Map<UUID, Walker> WALKING = new HashMap<>();

    /**
     * Fires for every level tick but acts only on the END phase of server levels; both schedules
     * below use that level's own game time.
     */
    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent e) {
        if (e.phase != TickEvent.Phase.END || !(e.level instanceof ServerLevel level)) return;
        long now = level.m_46467_();

        if (now % 10 == 0) tickWalkers(level, now);

        // Recruiting runs only on exact multiples of 600, e.g. 1200 runs and 1201 does not. Since
        // 600 is a multiple of 10, tickWalkers has already run on those ticks.
        if (now % CHECK_EVERY_TICKS != 0) return;
        MinecraftServer server = level.m_7654_();
        BountyData data = BountyData.get(server);
        // The cap is checked once before the loop, not per board, so one pass can recruit several
        // villagers past it; post checks the cap again on arrival.
        if (data.npcCount() >= MAX_NPC_QUESTS) return;

        // Loops over a snapshot copy of the board set, so changes to that set during the loop
        // don't disturb iteration.
        for (Long board : List.copyOf(BountyBoards.get(level).all())) {
            BlockPos boardPos = BlockPos.m_122022_(board);
            if (!level.m_46749_(boardPos)) continue;
            // A draw of at least POST_CHANCE skips the board, giving each board roughly a 15%
            // chance per check.
            if (level.f_46441_.m_188501_() >= POST_CHANCE) continue;
            // Stored positions whose block is no longer a BountyBoardBlock are skipped but left in
            // the set.
            if (!(level.m_8055_(boardPos).m_60734_() instanceof BountyBoardBlock)) continue;
            // Candidates come from a box grown by RECRUIT_RANGE around the board. Villagers
            // already in WALKING are excluded, so one villager is never sent to two boards at
            // once.
            List<Villager> crowd = level.m_6443_(Villager.class,
                    new AABB(boardPos).m_82400_(RECRUIT_RANGE),
                    v -> v.m_6084_() && !v.m_6162_() && !v.m_5803_() && !v.m_35306_()
                            && !WALKING.containsKey(v.m_20148_()));
            if (crowd.isEmpty()) continue;
            // Picks one candidate by random index, e.g. 5 candidates give an index from 0 to 4.
            Villager v = crowd.get(level.f_46441_.m_188503_(crowd.size()));
            // The deadline is now + 1200; tickWalkers abandons the walk once game time passes it.
            WALKING.put(v.m_20148_(), new Walker(level, boardPos, now + WALK_TIMEOUT_TICKS));
            walkTo(v, boardPos);
        }
    }

    /**
     * Stores a WalkTarget for the board in the villager's brain memory; calling again just
     * overwrites that memory, which is what the nudge in tickWalkers relies on.
     */
    private static void walkTo(Villager v, BlockPos board) {
        v.m_6274_().m_21879_(MemoryModuleType.f_26370_, new WalkTarget(board, 0.55f, 2));
    }

    /**
     * Handles all walkers in one removeIf pass. Returning true removes an entry: on timeout, when
     * the villager can't be found or fails the check, or after post. Entries from other levels
     * always return false.
     */
    private static void tickWalkers(ServerLevel level, long now) {
        if (WALKING.isEmpty()) return;
        WALKING.entrySet().removeIf(e -> {
            Walker w = e.getValue();
            if (w.level() != level) return false;
            if (now > w.deadline()) return true;
            Entity ent = level.m_8791_(e.getKey());
            if (!(ent instanceof Villager v) || !v.m_6084_()) return true;
            // The entry is removed after post whether or not post actually added a bounty.
            if (v.m_20183_().m_123331_(w.board()) <= 11) {
                post(level, v, w.board());
                return true;
            }
            walkTo(v, w.board()); // nudge in case the brain lost the target
            return false;
        });
    }

    /** The villager arrives and pins its own notice to the board. */
    private static void post(ServerLevel level, Villager v, BlockPos board) {
        // Checks the cap again because other walkers may have posted since this one was recruited;
        // returning early still lets tickWalkers remove the walker.
        MinecraftServer server = level.m_7654_();
        BountyData data = BountyData.get(server);
        if (data.npcCount() >= MAX_NPC_QUESTS) return;
        // Rolls come from the villager's own random source, not the level's.
        RandomSource r = v.m_217043_();
        VillagerProfession prof = v.m_7141_().m_35571_();
        ResourceLocation profId = ForgeRegistries.VILLAGER_PROFESSIONS.getKey(prof);
        // Capitalises the profession path and turns later underscores into spaces, e.g.
        // "leather_worker" becomes "Leather worker". A missing key or the f_35585_ profession
        // falls back to "Villager".
        String profName = profId != null && prof != VillagerProfession.f_35585_
                ? Character.toUpperCase(profId.m_135815_().charAt(0)) + profId.m_135815_().substring(1).replace('_', ' ')
                : "Villager";

        boolean eco = ServerEcoState.isEnabled(server);
        BountyData.Bounty b = new BountyData.Bounty();
        // No player UUID is stored as the poster; posterName carries the profession label instead.
        b.poster = null;
        b.posterName = profName + " (villager)";
        b.created = level.m_46467_();
        // About 40% of posts are kill bounties; the rest are deliveries.
        if (r.m_188501_() < 0.4f) {
            EntityType<?>[] mobs = {
                EntityType.f_20501_, EntityType.f_20524_, EntityType.f_20479_, EntityType.f_20558_,
                EntityType.f_20562_, EntityType.f_20458_, EntityType.f_20481_, EntityType.f_20513_,
                EntityType.f_20495_
            };
            EntityType<?> mob = mobs[r.m_188503_(mobs.length)];
            b.type = BountyData.Type.KILL_MOBS;
            b.objectId = ForgeRegistries.ENTITY_TYPES.getKey(mob).toString();
            // Kill count ranges from 3 to 10.
            b.count = 3 + r.m_188503_(8);
            if (eco) {
                // The economy reward scales per kill, e.g. 6 kills give Money.fromDollars(15.0) *
                // 6.
                b.rewardCents = Money.fromDollars(15.0) * b.count;
            } else {
                // Gives 1 + count/2 + 0..2 items, e.g. count 7 gives 4 to 6; with counts of at
                // most 10 this tops out at 8, well below the 64 clamp.
                b.rewardItem = new ItemStack(Items.f_42616_, Math.min(64, 1 + b.count / 2 + r.m_188503_(3)));
            }
        } else {
            Item[] wants = wantsFor(prof);
            Item item = wants[r.m_188503_(wants.length)];
            b.type = BountyData.Type.DELIVER_ITEM;
            b.objectId = ForgeRegistries.ITEMS.getKey(item).toString();
            // Unstackable items ask for exactly one; other items ask for 8 to 32, clamped to the
            // stack size, e.g. a max of 16 yields 8 to 16.
            int max = new ItemStack(item).m_41741_();
            b.count = max == 1 ? 1 : Math.min(max, 8 + r.m_188503_(25));
            if (eco) {
                // The reward is twice the total unit price, with a floor of ten dollars, e.g. a
                // unit price of 50 for 20 items gives 1000, doubled to 2000.
                long value = ItemPrices.unitPrice(server, item) * b.count;
                b.rewardCents = Math.max(Money.fromDollars(10.0), value * 2);
            } else {
                // The item reward is 2 to 8.
                b.rewardItem = new ItemStack(Items.f_42616_, 2 + r.m_188503_(7));
            }
        }
        // The particles and the two sounds at the board play only when a bounty was actually
        // added.
        data.add(b);
        level.m_8767_(ParticleTypes.f_123748_, board.m_123341_() + 0.5, board.m_123342_() + 1.4,
                board.m_123343_() + 0.5, 8, 0.6, 0.3, 0.6, 0.0);
        level.m_5594_(null, board, SoundEvents.f_12509_, SoundSource.NEUTRAL, 1f, 1f);
        level.m_5594_(null, board, SoundEvents.f_11713_, SoundSource.BLOCKS, 1f, 1f);
    }

    /** Thematic deliveries per profession, with a general list for the rest. */
    private static Item[] wantsFor(VillagerProfession p) {
        // Professions are compared by identity, and every call returns a new array; anything
        // unmatched falls through to the general list at the end.
        if (p == VillagerProfession.f_35590_) return new Item[] {
            Items.f_42405_, Items.f_42619_, Items.f_42620_, Items.f_42732_, Items.f_42046_, Items.f_42575_
        };
        if (p == VillagerProfession.f_35591_) return new Item[] {
            Items.f_42526_, Items.f_42527_, Items.f_42401_, Items.f_42413_
        };
        if (p == VillagerProfession.f_35597_) return new Item[] {
            Items.f_41870_, Items.f_42401_, Items.f_42574_
        };
        if (p == VillagerProfession.f_35592_) return new Item[] {
            Items.f_42398_, Items.f_42484_, Items.f_42402_, Items.f_42401_
        };
        if (p == VillagerProfession.f_35594_) return new Item[] {
            Items.f_42516_, Items.f_42517_, Items.f_42532_, Items.f_42402_
        };
        if (p == VillagerProfession.f_35588_) return new Item[] {
            Items.f_42516_, Items.f_42027_, Items.f_42522_
        };
        if (p == VillagerProfession.f_35589_) return new Item[] {
            Items.f_42583_, Items.f_42417_, Items.f_42451_, Items.f_42590_
        };
        // These three professions share one list.
        if (p == VillagerProfession.f_35586_ || p == VillagerProfession.f_35599_ || p == VillagerProfession.f_35598_)
            return new Item[] {
                Items.f_42413_, Items.f_42416_, Items.f_42448_, Items.f_42415_
            };
        if (p == VillagerProfession.f_35587_)
            return new Item[] {
                Items.f_42485_, Items.f_42579_, Items.f_42581_, Items.f_42658_, Items.f_42697_
            };
        if (p == VillagerProfession.f_35593_)
            return new Item[] {
                Items.f_42454_, Items.f_42649_, Items.f_42484_
            };
        if (p == VillagerProfession.f_35595_)
            return new Item[] {
                Items.f_42461_, Items.f_41905_, Items.f_41958_, Items.f_42064_, Items.f_42170_
            };
        // General list for every profession not matched above.
        return new Item[] {
            Items.f_42406_, Items.f_42410_, Items.f_42000_, Items.f_41837_, Items.f_42594_
        };
    }
}
