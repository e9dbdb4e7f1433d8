/*
 * Checks a set of goldswands advancements for each real server player every 20 ticks, each with
 * its own condition read from the player's state. Cheaper checks run on every pass: a void spell
 * in the spell-book slot, reaching the floor during void roam, wearing two amulets, having the
 * holiday spirit effect, and riding a grown tame dragon. Structure checks run on every tenth pass
 * and only in the Level.f_46430_ dimension. All awards go through awardOnce, and isDoneCached
 * guards the costlier lookups so they stop once an advancement is done.
 */
package com.allenia.goldswands.advancement;

import com.allenia.goldswands.amuletslot.AmuletSlot;
import com.allenia.goldswands.dragons.TameDragon;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.items.TomeSpellAccess;
import com.allenia.goldswands.items.VoidSpells;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.VoidRoamEvents;
import com.allenia.goldswands.worldgen.DeadEndTownGeneration;
import com.allenia.goldswands.worldgen.ShimmerSanctuaryGeneration;
import com.allenia.goldswands.worldgen.VoidResearcherTowerGeneration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Generic predicate checks for new goldswands advancement slugs. */
@Mod.EventBusSubscriber(modid = "goldswands")
public final class NewContentAdvancementEvents {

    private NewContentAdvancementEvents() {}

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer p)) return;
        if (p.f_19797_ % 20 != 0) return;
        if (p instanceof FakePlayer) return;

        ItemStack tome = SpellBookSlot.get(p);
        // isDoneCached is checked before the learned spells are listed, so the loop is skipped for
        // players who already have into_the_void.
        if (!tome.m_41619_() && !ModAdvancements.isDoneCached(p, "into_the_void")) {
            for (String key : TomeSpellAccess.learnedSpellsOf(tome)) {
                // One learned key found in VoidSpells.KEYS is enough, and the break ends the loop
                // after the award.
                if (VoidSpells.KEYS.contains(key)) {
                    ModAdvancements.awardOnce(p, "into_the_void", "done");
                    break;
                }
            }
        }

        // All three conditions must hold: void roam is active, y is at most 0.1 above floorY, and
        // y is below the m_141937_ value plus 0.5. With that value at -64, a player at y -63.6
        // passes if floorY is at least -63.7.
        if (VoidRoamEvents.isActive(p) && p.m_20186_() <= VoidRoamEvents.floorY(p) + 0.1
                && p.m_20186_() < p.m_9236_().m_141937_() + 0.5) {
            ModAdvancements.awardOnce(p, "floor_of_nothing", "done");
        }

        if (AmuletSlot.wornStacks(p).size() >= 2) {
            ModAdvancements.awardOnce(p, "double_decked", "done");
        }

        if (p.m_21023_(ModEffects.HOLIDAY_SPIRIT.get())) {
            ModAdvancements.awardOnce(p, "holiday_spirit", "done");
        }

        if (p.m_20202_() instanceof TameDragon dragon && dragon.isGrown()) {
            ModAdvancements.awardOnce(p, "dragon_rider", "done");
        }

        // Structure proximity lookups are costlier, so they run every 10 seconds.
        if (p.f_19797_ % 200 == 0
                && p.m_9236_().m_46472_() == Level.f_46430_
                && p.m_9236_() instanceof ServerLevel level) {
            BlockPos here = p.m_20183_();
            if (!ModAdvancements.isDoneCached(p, "sanctuary")) {
                BlockPos s = ShimmerSanctuaryGeneration.findNearest(level, here);
                // Distance is measured on x and z only, so height never blocks the sanctuary or
                // ghost town awards.
                if (s != null && horizontal(s, here) < 48.0) {
                    ModAdvancements.awardOnce(p, "sanctuary", "done");
                }
            }
            if (!ModAdvancements.isDoneCached(p, "ghost_town")) {
                BlockPos s = DeadEndTownGeneration.findNearest(level, here);
                if (s != null && horizontal(s, here) < 48.0) {
                    ModAdvancements.awardOnce(p, "ghost_town", "done");
                }
            }
            if (!ModAdvancements.isDoneCached(p, "top_of_the_class")) {
                BlockPos s = VoidResearcherTowerGeneration.findNearest(level, here);
                // The tower check needs the player within 12 blocks horizontally and at least 59
                // blocks above the found position. With s at y 70, a player at y 129 passes and
                // one at y 128.9 fails.
                if (s != null
                        && horizontal(s, here) < 12.0
                        && p.m_20186_() >= s.m_123342_() + 60 - 1) {
                    ModAdvancements.awardOnce(p, "top_of_the_class", "done");
                }
            }
        }
    }

    /**
     * Straight-line distance on the x-z plane. Offsets of 30 and 40 give 50, which falls outside
     * the 48-block radius used above.
     */
    private static double horizontal(BlockPos a, BlockPos b) {
        double dx = a.m_123341_() - b.m_123341_();
        double dz = a.m_123343_() - b.m_123343_();
        return Math.sqrt(dx * dx + dz * dz);
    }
}
