/*
 * Turns one dragon's breath into a timed torrent, tracked in the player's persistent data rather
 * than on the item stack. The use handler spends the ammo on the server and stores a start tick
 * and an end tick. While the end tick lies ahead and a snout is in either hand, the player tick
 * handler calls breathe each server tick, passing the ticks elapsed since the start. breathe
 * traces the beam, and on a schedule keyed to that elapsed count it damages targets and drops
 * tagged clouds. The attack handler stops those clouds from hurting their owner.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.effects.ModEffects;
import com.allenia.goldswands.spells.ModDamageSources;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.AreaEffectCloud;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Dragon Snout: long-ranged breath weapon.
 *
 * <p>Right-click consumes one dragon's breath (returning an empty glass bottle) and starts a
 * {@value #TICKS_PER_BOTTLE}-tick torrent. While the torrent is active it draws a particle beam
 * to the first block in view, damages foes along the beam, and drops short-lived clouds
 * periodically. Each time a torrent begins there is a chance to grant
 * {@link ModEffects#DRAGON_RAGE}.
 */
public class DragonSnoutItem extends Item {

    /** Entity tag carried by the breath's clouds. */
    public static final String CLOUD_TAG = "goldswands_dragon_snout";

    /**
     * Sets both the torrent length and the item cooldown, so one use covers exactly one torrent.
     */
    private static final int TICKS_PER_BOTTLE = 100;
    private static final double RANGE = 30.0D;
    /**
     * Applied on every fifth elapsed tick, so a target kept in the beam for a whole 100-tick
     * torrent takes up to 20 hits, 40 damage in all.
     */
    private static final float DIRECT_DAMAGE = 2.0F;
    private static final float RAGE_CHANCE = 0.15F;
    /**
     * 1200 ticks, which is one minute at 20 ticks per second.
     */
    private static final int RAGE_TICKS = 20 * 60;

    /**
     * Persistent-data keys holding absolute level ticks: the end key decides whether a torrent is
     * live, and the start key yields the elapsed count that paces breathe.
     */
    private static final String TORRENT_END = "GoldswandsSnoutTorrentEnd";
    private static final String TORRENT_START = "GoldswandsSnoutTorrentStart";

    public DragonSnoutItem() {
        super(new Properties().m_41487_(1).m_41486_());
    }

    /**
     * The end tick is exclusive: a torrent started at tick 1000 stores 1100 and is live for ticks
     * 1000 through 1099.
     */
    private static boolean breathing(Player player) {
        return player.getPersistentData().m_128454_(TORRENT_END) > player.m_9236_().m_46467_();
    }

    /**
     * Ammo is only taken on the server; the client result merely mirrors whether a dragon's breath
     * is present.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Already breathing — never start again until the torrent finishes.
        if (breathing(player)) {
            return InteractionResultHolder.m_19098_(stack);
        }
        if (level.m_5776_()) {
            // The client only predicts whether a dragon's breath is available.
            if (player.m_150110_().f_35937_ || player.m_150109_().m_36063_(new ItemStack(Items.f_42735_))) {
                return InteractionResultHolder.m_19090_(stack);
            }
            return InteractionResultHolder.m_19100_(stack);
        }
        // Players with the f_35937_ ability flag skip the search and start a torrent without
        // spending ammo.
        if (!player.m_150110_().f_35937_) {
            Inventory inv = player.m_150109_();
            int slot = -1;
            // Takes one breath from the first slot that holds it, scanning slot indices in order.
            for (int i = 0; i < inv.m_6643_(); i++) {
                if (inv.m_8020_(i).m_150930_(Items.f_42735_)) {
                    slot = i;
                    break;
                }
            }
            if (slot < 0) {
                return InteractionResultHolder.m_19100_(stack);
            }
            inv.m_8020_(slot).m_41774_(1);
            ItemStack bottle = new ItemStack(Items.f_42590_);
            // A bottle that doesn't fit in the inventory is dropped instead of lost.
            if (!inv.m_36054_(bottle)) {
                player.m_36176_(bottle, false);
            }
        }
        // Both ticks come from the clock the tick handler reads, so the elapsed count is 0 at this
        // tick.
        long now = level.m_46467_();
        player.getPersistentData().m_128356_(TORRENT_START, now);
        player.getPersistentData().m_128356_(TORRENT_END, now + TICKS_PER_BOTTLE);
        level.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 1.0F, 0.8F);

        // Rolled once per torrent start, after the ammo is spent. The key joins the start tick and
        // a random int, e.g. dragon_snout_rage#1000#42, so separate grants get separate keys.
        if (player.m_217043_().m_188501_() < RAGE_CHANCE) {
            ModEffectStacking.grant(player,
                    "dragon_snout_rage#" + now + "#" + player.m_217043_().m_188502_(),
                    new MobEffectInstance(ModEffects.DRAGON_RAGE.get(), RAGE_TICKS, 0));
            level.m_5594_(null, player.m_20183_(), SoundEvents.f_11894_, SoundSource.PLAYERS, 0.8F, 1.2F);
        }
        // Cooldown lasts as long as the torrent.
        player.m_36335_().m_41524_(this, TICKS_PER_BOTTLE);
        return InteractionResultHolder.m_19096_(stack);
    }

    /**
     * Server-side beam render + damage while the torrent is live.
     */
    private static void breathe(ServerLevel server, Player player, long held) {
        // The ray stops at the first block collision shape and ignores fluids; on a miss the beam
        // runs the full RANGE, so len is at most 30.
        Vec3 start = player.m_146892_();
        Vec3 dir = player.m_20154_();
        BlockHitResult wall = server.m_45547_(new ClipContext(start, start.m_82549_(dir.m_82490_(RANGE)),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        Vec3 end = wall.m_6662_() == HitResult.Type.MISS ? start.m_82549_(dir.m_82490_(RANGE))
                : wall.m_82450_();
        double len = start.m_82554_(end);
        ParticleBatch batch = new ParticleBatch(server);
        // Particles start 1 block out, spaced 0.6 apart, with spread growing with distance: 0.08
        // at t = 1, about 2.4 near the 30-block limit.
        for (double t = 1.0D; t < len; t += 0.6D) {
            Vec3 p = start.m_82549_(dir.m_82490_(t));
            double spread = 0.08D * t;
            batch.add(ParticleTypes.f_123799_, p.f_82479_, p.f_82480_, p.f_82481_, 2, spread, spread, spread, 0.01D);
        }
        batch.send();
        if (held % 10L == 0L) {
            server.m_5594_(null, player.m_20183_(), SoundEvents.f_11896_, SoundSource.PLAYERS, 0.5F, 1.4F);
        }
        // Damage every foe along the beam every 5 ticks.
        List<LivingEntity> hit = FireTomeItem.getBeamTargets(player, server, start, end);
        if (held % 5L == 0L) {
            for (LivingEntity t : hit) {
                t.m_6469_(ModDamageSources.trueDamage(server, player), DIRECT_DAMAGE);
            }
        }
        // Every 10 ticks, drop a short-lived cloud at the first target or the beam's end.
        if (held % 10L == 0L) {
            // With nothing in the beam the cloud lands at the beam's end, either the wall hit
            // point or the full-range point.
            Vec3 at = hit.isEmpty() ? end : hit.get(0).m_20182_();
            AreaEffectCloud cloud = new AreaEffectCloud(server, at.f_82479_, at.f_82480_, at.f_82481_);
            // The owner and CLOUD_TAG set here are what Events.onAttack checks to spare the
            // breather. Because the cloud uses the dragon's-breath particle,
            // DragonsBreathSpellEvents.onCloudJoin also inspects it when it joins.
            cloud.m_19718_(player);
            cloud.m_19724_(ParticleTypes.f_123799_);
            cloud.m_19712_(1.5F);
            cloud.m_19734_(60);
            cloud.m_19740_(0);
            cloud.m_19716_(new MobEffectInstance(MobEffects.f_19602_, 1, 0));
            cloud.m_20049_(CLOUD_TAG);
            server.m_7967_(cloud);
        }
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.dragon_snout.desc").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237115_("item.goldswands.dragon_snout.ammo").m_130940_(ChatFormatting.GRAY));
    }

    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class Events {

        private Events() {
        }

        @SubscribeEvent
        public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
            // Runs once per tick, only in the END phase and only on the server.
            if (event.phase != TickEvent.Phase.END || !(event.player.m_9236_() instanceof ServerLevel server)) {
                return;
            }
            Player player = event.player;
            if (!breathing(player)) {
                return;
            }
            // Without a snout in either hand the beam pauses, but the torrent clock keeps running,
            // so time spent away is lost.
            if (!(player.m_21205_().m_41720_() instanceof DragonSnoutItem)
                    && !(player.m_21206_().m_41720_() instanceof DragonSnoutItem)) {
                return;
            }
            // Elapsed ticks since the start. For example, 15 triggers damage but neither the sound
            // nor a cloud.
            breathe(server, player, server.m_46467_() - player.getPersistentData().m_128454_(TORRENT_START));
        }

        /** {@link DragonSnoutItem} clouds never hurt their owner. */
        @SubscribeEvent
        public static void onAttack(LivingAttackEvent event) {
            // Only attacks whose direct source is a cloud count, and the cloud must carry
            // CLOUD_TAG and be owned by the victim.
            if (!(event.getSource().m_7640_() instanceof AreaEffectCloud cloud)) {
                return;
            }
            if (cloud.m_19880_().contains(CLOUD_TAG) && cloud.m_19749_() == event.getEntity()) {
                event.setCanceled(true);
            }
        }
    }
}
