/*
 * Tracks a player's summoned vex squad. summon spawns the vexes, tags each with its owner's UUID,
 * and records their UUIDs plus a last-combat tick in a "PlayerPersisted" compound inside the
 * player's persistent data. When an owned vex joins a server level, its goals are replaced so it
 * defends its owner and hunts Enemy mobs, and any hurt involving an owned vex refreshes the
 * owner's last-combat tick. Once per second the player tick resolves the recorded UUIDs. If none
 * are alive, or 2400 ticks pass without combat, the vexes are removed and a 1200-tick cooldown
 * starts; every state change is pushed to the owning client with SyncVexStatePacket.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SyncVexStatePacket;
import com.allenia.goldswands.spells.CursedSteelState;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.Vex;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "goldswands")
public class VexEvents {
   static final String OWNER_TAG = "GoldswandsVexOwner";
   private static final String IDS_TAG = "GoldswandsVexIds";
   private static final String LAST_COMBAT_TAG = "GoldswandsVexLastCombat";
   private static final String COOLDOWN_END_TAG = "GoldswandsVexCooldownEnd";
   private static final int MELT_AFTER_TICKS = 2400;
   private static final int COOLDOWN_TICKS = 1200;

   /**
    * Spawns 3 vexes, or 6 while CursedSteelState reports the player active. Each lands at a random
    * spot up to 2 blocks off the player on X and Z, 1 block up, with a random yaw. The new UUID
    * list replaces any earlier one, so previously summoned vexes stop being tracked, and the
    * last-combat tick is set to now. Example: summoning at tick 5000 tells the client the vexes
    * melt at 7400.
    */
   public static void summon(ServerLevel level, Player player) {
      long now = level.m_46467_();
      ListTag ids = new ListTag();
      int count = CursedSteelState.isActiveFor(player) ? 6 : 3;

      for (int i = 0; i < count; i++) {
         Vex vex = EntityType.f_20491_.m_20615_(level);
         // Entity creation can return null; that slot is skipped, so fewer UUIDs than count may be
         // recorded.
         if (vex != null) {
            double offsetX = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            double offsetZ = (player.m_217043_().m_188500_() - 0.5) * 4.0;
            vex.m_7678_(
               player.m_20185_() + offsetX, player.m_20186_() + 1.0, player.m_20189_() + offsetZ, player.m_217043_().m_188501_() * 360.0F, 0.0F
            );
            vex.m_21530_();
            // This owner UUID is how onVexJoin, onLivingHurt and markCombat recognise the vex and
            // find its player.
            vex.getPersistentData().m_128362_("GoldswandsVexOwner", player.m_20148_());
            level.m_7967_(vex);
            ids.add(StringTag.m_129297_(vex.m_20148_().toString()));
         }
      }

      CompoundTag persisted = getPersisted(player);
      persisted.m_128365_("GoldswandsVexIds", ids);
      persisted.m_128356_("GoldswandsVexLastCombat", now);
      // Any pending cooldown end is dropped, so getCooldownEnd reads 0 until the squad is cleared
      // again.
      persisted.m_128473_("GoldswandsVexCooldownEnd");
      savePersisted(player, persisted);
      syncState(player, true, now + 2400L, 0L);
      level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12500_, player.m_5720_(), 1.0F, 1.0F);
   }

   /**
    * Answers whether any recorded vex is currently loaded and alive. As a side effect, an empty
    * answer runs finalizeCleared, which starts the cooldown if a squad was still recorded.
    */
   public static boolean hasLivingVexes(ServerLevel level, Player player) {
      CompoundTag persisted = getPersisted(player);
      List<Vex> alive = resolveAlive(level, persisted);
      if (alive.isEmpty()) {
         finalizeCleared(level, player, persisted);
      }

      return !alive.isEmpty();
   }

   /**
    * The IDS key acts as a once-only guard: it is removed here, so later calls after the squad is
    * gone do nothing and the cooldown end is set only once. Example: clearing at tick 12400 stores
    * and syncs a cooldown end of 13600.
    */
   private static void finalizeCleared(ServerLevel level, Player player, CompoundTag persisted) {
      if (persisted.m_128441_("GoldswandsVexIds")) {
         long cooldownEnd = level.m_46467_() + 1200L;
         persisted.m_128356_("GoldswandsVexCooldownEnd", cooldownEnd);
         persisted.m_128473_("GoldswandsVexIds");
         savePersisted(player, persisted);
         syncState(player, false, 0L, cooldownEnd);
      }
   }

   /**
    * Returns 0 when no cooldown is stored, because a missing long reads as 0. The value is an
    * absolute game-time tick.
    */
   public static long getCooldownEnd(Player player) {
      return getPersisted(player).m_128454_("GoldswandsVexCooldownEnd");
   }

   /**
    * Only acts when a cooldown is stored; it then tells the client there are no vexes and no
    * cooldown.
    */
   public static void resetCooldown(Player player) {
      CompoundTag persisted = getPersisted(player);
      if (persisted.m_128441_("GoldswandsVexCooldownEnd")) {
         persisted.m_128473_("GoldswandsVexCooldownEnd");
         savePersisted(player, persisted);
         syncState(player, false, 0L, 0L);
      }
   }

   /**
    * Players that are not ServerPlayer instances are skipped, so nothing is sent for them. meltEnd
    * and cooldownEnd are absolute game-time ticks, with 0 meaning not set.
    */
   private static void syncState(Player player, boolean alive, long meltEnd, long cooldownEnd) {
      if (player instanceof ServerPlayer sp) {
         ModNetwork.CHANNEL.send(PacketDistributor.PLAYER.with(() -> sp), new SyncVexStatePacket(alive, meltEnd, cooldownEnd));
      }
   }

   /**
    * Reads the stored UUID strings (list element type 8, string tags). It keeps only those that
    * parse and that GolemUtil.findLoaded resolves to a living Vex. A vex that findLoaded does not
    * return counts as gone, exactly like a dead one.
    */
   private static List<Vex> resolveAlive(ServerLevel level, CompoundTag persisted) {
      List<Vex> alive = new ArrayList<>();
      if (!persisted.m_128441_("GoldswandsVexIds")) {
         return alive;
      } else {
         ListTag ids = persisted.m_128437_("GoldswandsVexIds", 8);

         for (int i = 0; i < ids.size(); i++) {
            UUID id;
            try {
               id = UUID.fromString(ids.m_128778_(i));
            } catch (IllegalArgumentException e) {
               continue;
            }

            if (GolemUtil.findLoaded(level, id) instanceof Vex vex && vex.m_6084_()) {
               alive.add(vex);
            }
         }

         return alive;
      }
   }

   /**
    * All vex state lives in the "PlayerPersisted" sub-compound. When that compound is absent, the
    * read yields a new empty compound not attached to the player, which is why every change is
    * followed by savePersisted.
    */
   private static CompoundTag getPersisted(Player player) {
      return player.getPersistentData().m_128469_("PlayerPersisted");
   }

   private static void savePersisted(Player player, CompoundTag persisted) {
      player.getPersistentData().m_128365_("PlayerPersisted", persisted);
   }

   /**
    * Runs on the server for every owned vex entering a level, including ones reloaded from saved
    * data, since the owner UUID persists with the entity. All existing target goals are removed
    * and the current target cleared. The vex then retaliates for its owner at priorities 1 and 2,
    * and otherwise picks the nearest Enemy that is neither a summoned golem nor its owner.
    */
   @SubscribeEvent
   public static void onVexJoin(EntityJoinLevelEvent event) {
      if (!event.getLevel().m_5776_()) {
         if (event.getEntity() instanceof Vex vex && vex.getPersistentData().m_128403_("GoldswandsVexOwner")) {
            vex.f_21346_.m_262460_(goal -> true);
            vex.m_6710_(null);
            vex.f_21346_.m_25352_(1, new AllyOwnerHurtByTargetGoal(vex));
            vex.f_21346_.m_25352_(2, new AllyOwnerHurtTargetGoal(vex));
            vex.f_21346_
               .m_25352_(
                  3,
                  new NearestAttackableTargetGoal<>(
                     vex,
                     LivingEntity.class,
                     10,
                     true,
                     false,
                     target -> target instanceof Enemy && !GolemUtil.isSummonedGolem(target) && target != GolemUtil.getOwner(vex)
                  )
               );
            // The melee goal is added at priority 1 beside whatever movement goals the vex already
            // has.
            vex.f_21345_.m_25352_(1, new MeleeAttackGoal(vex, 1.0, false));
         }
      }
   }

   /**
    * Either side of a hurt counts as combat: an owned vex taking damage, or the damage source's
    * entity being an owned vex. Both checks run, so one owned vex hitting another marks both
    * owners.
    */
   @SubscribeEvent
   public static void onLivingHurt(LivingHurtEvent event) {
      if (event.getEntity() instanceof Vex vex && vex.getPersistentData().m_128403_("GoldswandsVexOwner")) {
         markCombat(vex);
      }

      if (event.getSource().m_7640_() instanceof Vex attacker && attacker.getPersistentData().m_128403_("GoldswandsVexOwner")) {
         markCombat(attacker);
      }
   }

   /**
    * Finds the owner among online server players; an offline owner gets nothing stored, so the
    * idle timer keeps running from the last recorded combat. Otherwise the last-combat tick moves
    * to now and the client's melt deadline to now plus 2400.
    */
   private static void markCombat(Vex vex) {
      if (vex.m_9236_() instanceof ServerLevel level) {
         UUID owner = vex.getPersistentData().m_128342_("GoldswandsVexOwner");
         ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
         if (player == null) {
            return;
         }

         long now = level.m_46467_();
         CompoundTag persisted = getPersisted(player);
         persisted.m_128356_("GoldswandsVexLastCombat", now);
         savePersisted(player, persisted);
         syncState(player, true, now + 2400L, 0L);
      }
   }

   @SubscribeEvent
   public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
      if (event.getEntity() instanceof ServerPlayer sp) {
         boolean hasAlive = hasLivingVexes(sp.m_284548_(), sp);
         CompoundTag persisted = getPersisted(sp);
         if (hasAlive) {
            syncState(sp, true, persisted.m_128454_("GoldswandsVexLastCombat") + 2400L, 0L);
         } else {
            syncState(sp, false, 0L, persisted.m_128454_("GoldswandsVexCooldownEnd"));
         }
      }
   }

   @SubscribeEvent
   public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
      if (event.phase == TickEvent.Phase.END && !event.player.m_9236_().m_5776_()) {
         if (event.player instanceof ServerPlayer player) {
            if (player.f_19797_ % 20 != 0) {
               return;
            }

            ServerLevel level = player.m_284548_();
            CompoundTag persisted = getPersisted(player);
            // Without a recorded squad there is nothing to resolve or melt.
            if (!persisted.m_128441_("GoldswandsVexIds")) {
               return;
            }

            List<Vex> alive = resolveAlive(level, persisted);
            if (alive.isEmpty()) {
               finalizeCleared(level, player, persisted);
               return;
            }

            long lastCombat = persisted.m_128454_("GoldswandsVexLastCombat");
            // Example: last combat at tick 10000 first passes this check at 12400. The vexes are
            // discarded, the cooldown runs to 13600 if the check lands exactly then, and the
            // player gets a message.
            if (level.m_46467_() - lastCombat >= 2400L) {
               for (Vex vex : alive) {
                  vex.m_146870_();
               }

               finalizeCleared(level, player, persisted);
               player.m_213846_(Component.m_237113_("Vexes returned to the dark side"));
            }
         }
      }
   }
}
