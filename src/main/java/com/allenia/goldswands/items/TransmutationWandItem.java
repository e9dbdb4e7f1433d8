/*
 * Implements a beam wand item. On use, the server finds the first entity within 30 blocks along
 * the caster's look line and refuses bosses and protected players. It then spends mana and draws a
 * particle beam. A struck player is sent to the Sky Realm, while a struck mob is removed and
 * replaced by a random non-boss mob. Sneak-using the wand on a container instead toggles auto-sell
 * for that block. Every use is gated by WandCooldown, which is given the cast time and the stack,
 * and by ManaEvents for mana. A static helper lets other code charge a resummon's mana and
 * durability to the held wand.
 */
package com.allenia.goldswands.items;

import com.allenia.goldswands.economy.AutoSellContainers;
import com.allenia.goldswands.economy.pwarp.ShopWorld;
import com.allenia.goldswands.entity.AcidSlimeEntity;
import com.allenia.goldswands.entity.IGoldsWandsBoss;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.pvp.PvpRulesEvents;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.ElderGuardian;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.entity.PartEntity;

import org.jetbrains.annotations.Nullable;

public class TransmutationWandItem extends Item {
    /**
     * Passed to WandCooldown.isReady as the minimum gap in game ticks between casts and also
     * formatted into the tooltip, so changing it updates both.
     */
    private static final int COOLDOWN_TICKS = 10;
    /**
     * Checked with hasMana before any refusal test but spent only once the target has passed them
     * all, so a refused cast costs no mana.
     */
    private static final int MANA_COST = 5;
    /**
     * Length of the beam from the eye: the end point is eye plus the look vector scaled by 30, and
     * the entity search box spans that segment.
     */
    private static final double BEAM_RANGE = 30.0;
    /**
     * One generator shared by every wand, used both for picking the replacement mob type and for
     * its spawn yaw.
     */
    private static final Random RANDOM = new Random();

    public TransmutationWandItem() {
        // The 150 passed to m_41503_ is the stack's durability; a normal cast costs 1 of it and a
        // resummon costs 10.
        super(new Item.Properties().m_41503_(150));
    }

    /** Sneak-using the wand on a container toggles its auto-sell state. */
    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        Player player = ctx.m_43723_();
        // Only a present, sneaking player triggers the toggle; anything else passes so normal
        // block interaction still runs.
        if (player == null || !player.m_6144_()) return InteractionResult.PASS;
        // The block entity at the clicked position must be a Container; an empty position or a
        // non-container block entity also passes.
        if (!(ctx.m_43725_().m_7702_(ctx.m_8083_()) instanceof Container)) return InteractionResult.PASS;
        // The toggle itself runs only on the server; the client still returns the same
        // side-dependent result below.
        if (ctx.m_43725_() instanceof ServerLevel sl && player instanceof ServerPlayer sp) {
            AutoSellContainers.toggle(sp, sl, ctx.m_8083_());
        }
        return InteractionResult.m_19078_(ctx.m_43725_().m_5776_());
    }

    /**
     * Handles a normal use. Every check that can refuse (cooldown, mana, boss, protected player, non-mob)
     * returns a fail result before any mana or durability is taken. A struck player ends early
     * after the Sky Realm attempt; any other hit falls through to transmutation, and durability,
     * cooldown and the advancement are recorded at the end.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Game time is the clock WandCooldown compares against, and the same value is later stored
        // by recordCast.
        long now = level.m_46467_();
        // The cooldown is checked on both sides, so the client also refuses early.
        if (!WandCooldown.isReady(stack, player, now, COOLDOWN_TICKS)) {
            return InteractionResultHolder.m_19100_(stack);
        }

        // Everything that touches the world runs only on the server; the client skips straight to
        // recording the cooldown below.
        if (!level.f_46443_) {
            if (!ManaEvents.hasMana(player, MANA_COST)) {
                player.m_213846_(Component.m_237113_("\u00A7cNot enough mana!"));
                return InteractionResultHolder.m_19100_(stack);
            }

            ServerLevel serverLevel = (ServerLevel) level;
            Entity target = getFirstBeamTarget(player, serverLevel);
            if (target != null) {
                // Only these four types are refused as targets; ElderGuardian is not in this list,
                // unlike in isBoss, so it can be transmuted.
                if (target instanceof WitherBoss || target instanceof EnderDragon ||
                    target instanceof Warden || target instanceof IGoldsWandsBoss) {
                    player.m_213846_(Component.m_237113_("\u00A7cYou cannot transmute a boss!"));
                    return InteractionResultHolder.m_19100_(stack);
                }

                if (target instanceof ServerPlayer hitPlayer) {
                    // A self-hit skips this check; another player is refused anywhere in the shop
                    // world, or whenever PvpRulesEvents reports the target protected from the
                    // caster.
                    if (hitPlayer != player && player instanceof ServerPlayer caster
                            && (ShopWorld.is(level) || PvpRulesEvents.protectedFrom(hitPlayer, caster))) {
                        player.m_213846_(Component.m_237113_("\u00A7cYou can't transmute that player here."));
                        return InteractionResultHolder.m_19100_(stack);
                    }
                }

                if (!(target instanceof Player) && !(target instanceof Mob)) {
                    player.m_213846_(Component.m_237113_("\u00A7cYou can only transmute mobs!"));
                    return InteractionResultHolder.m_19100_(stack);
                }

                // Mana is spent only after every refusal above has passed, and the beam is drawn
                // to the target's position before the outcome.
                ManaEvents.useMana(player, MANA_COST);
                spawnGlowstoneBeam(player, serverLevel, target.m_20182_());

                if (target instanceof ServerPlayer hitPlayer) {
                    net.minecraft.world.phys.Vec3 at = hitPlayer.m_20182_();
                    // The sound and the messages follow only a successful send; a false return
                    // still falls through to the durability and cooldown charge below.
                    if (com.allenia.goldswands.worldgen.SkyRealmVoidRescueEvents.sendToSkyRealm(hitPlayer)) {
                        serverLevel.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_,
                                SoundEvents.f_11852_, SoundSource.PLAYERS, 1.0F, 1.2F);
                        player.m_213846_(Component.m_237113_("Sent ").m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE)
                                .m_7220_(hitPlayer.m_5446_().m_6881_().m_130940_(net.minecraft.ChatFormatting.WHITE))
                                .m_7220_(Component.m_237113_(" to the Sky Realm").m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE)));
                        // A caster who hits themself gets only the first message.
                        if (hitPlayer != player) {
                            hitPlayer.m_213846_(Component.m_237113_("You were sent to the Sky Realm.")
                                    .m_130940_(net.minecraft.ChatFormatting.LIGHT_PURPLE));
                        }
                    }
                    // Player hits return from this branch, so a player is never removed or
                    // replaced by a mob.
                    stack.m_41622_(1, player, p -> p.m_21190_(hand));
                    WandCooldown.recordCast(stack, player, now);
                    com.allenia.goldswands.advancement.ModAdvancements.award(player, "alchemy_of_a_sort", "transmuted");
                    return InteractionResultHolder.m_19092_(stack, level.m_5776_());
                }

                // Every registered entity type outside MobCategory.MISC is a candidate; the list
                // is rebuilt on every cast.
                List<EntityType<?>> mobTypes = BuiltInRegistries.f_256780_.m_123024_()
                        .filter(e -> e.m_20674_() != MobCategory.MISC).collect(Collectors.toList());

                // The position is captured before the target is removed, so the replacement spawns
                // on the same spot.
                Vec3 pos = target.m_20182_();
                target.m_146870_();

                EntityType<?> randomType = null;
                Entity newEntity = null;
                // Makes up to 64 random picks. A pick is skipped when creation returns null, and
                // rejected when isBoss matches unless it is an AcidSlimeEntity. The loop stops at
                // the first accepted candidate, so newEntity is null only if all 64 picks failed.
                for (int attempt = 0; attempt < 64 && newEntity == null; attempt++) {
                    randomType = mobTypes.get(RANDOM.nextInt(mobTypes.size()));
                    Entity candidate = randomType.m_20615_(serverLevel);
                    if (candidate == null) continue;
                    if (!isBoss(candidate) || candidate instanceof AcidSlimeEntity) newEntity = candidate;
                }
                if (newEntity != null) {
                    // Placed at the old position with a random yaw in [0, 360) and zero pitch
                    // before it is added to the level.
                    newEntity.m_7678_(pos.f_82479_, pos.f_82480_, pos.f_82481_, RANDOM.nextFloat() * 360f, 0f);
                    // Captured before m_7967_ adds the entity; the cute advancement is awarded
                    // only when the result is an acid slime.
                    boolean tinyAcidSlime = newEntity instanceof AcidSlimeEntity;
                    serverLevel.m_7967_(newEntity);
                    if (tinyAcidSlime) {
                        com.allenia.goldswands.advancement.ModAdvancements.award(player, "aww_so_cute", "tiny_acid_slime");
                    }
                    // The message names the chosen entity type, taken from randomType, in white
                    // after a light purple prefix.
                    player.m_213846_(Component.m_237113_("Transmuted into: ")
                            .m_130940_(ChatFormatting.LIGHT_PURPLE)
                            .m_7220_(randomType.m_20676_().m_6881_().m_130940_(ChatFormatting.WHITE)));
                    serverLevel.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            SoundEvents.f_215690_, SoundSource.PLAYERS, 1.0F, 1.0F);
                }
            } else {
                player.m_213846_(Component.m_237113_("\u00A7cNo target in range!"));
            }
            // Reached both after a transmutation and after a miss; refusals returned earlier and
            // cost no durability.
            stack.m_41622_(1, player, p -> p.m_21190_(hand));
        }
        // Runs on both sides and after a miss too, so the cooldown starts whenever the wand was
        // ready and no refusal returned early.
        WandCooldown.recordCast(stack, player, now);
        com.allenia.goldswands.advancement.ModAdvancements.award(player, "alchemy_of_a_sort", "transmuted");
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    /** Entities treated as bosses; a transmutation never produces one (acid slimes excepted). */
    private static boolean isBoss(Entity entity) {
        return entity instanceof WitherBoss
                || entity instanceof EnderDragon
                || entity instanceof Warden
                || entity instanceof ElderGuardian
                || entity instanceof IGoldsWandsBoss;
    }

    /** Cost of one resummon paid by the wand. */
    public static final int RESUMMON_MANA_COST = 20;
    /**
     * Passed as the damage amount to the held stack in tryPayResummon, ten times the cost of a
     * normal cast.
     */
    public static final int RESUMMON_DURABILITY_COST = 10;

    /**
     * Charge one resummon from the wand in {@code hand} — 20 mana and 10 durability.
     *
     * @return {@code true} if the wand paid and the revive may proceed; {@code false} if the
     *         held item isn't a transmutation wand or the caster didn't have the mana.
     */
    public static boolean tryPayResummon(net.minecraft.world.entity.player.Player player,
                                         InteractionHand hand) {
        net.minecraft.world.item.ItemStack held = player.m_21120_(hand);
        // Any other held item returns false with nothing charged and no message.
        if (!(held.m_41720_() instanceof TransmutationWandItem)) return false;
        // Mana is checked before anything is taken, so a false return leaves both mana and
        // durability untouched.
        if (!ManaEvents.hasMana(player, RESUMMON_MANA_COST)) {
            player.m_213846_(Component.m_237113_("\u00A7cNot enough mana!"));
            return false;
        }
        ManaEvents.useMana(player, RESUMMON_MANA_COST);
        held.m_41622_(RESUMMON_DURABILITY_COST, player, p -> p.m_21190_(hand));
        return true;
    }

    /**
     * Returns the nearest entity whose bounding box, grown by 0.3 on each side, crosses the
     * segment from the eye to 30 blocks along the look vector, or null if none does. A coarse box
     * around the segment, grown by 1, limits the candidates first, and the caster is always
     * excluded.
     */
    private Entity getFirstBeamTarget(Player player, ServerLevel level) {
        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(BEAM_RANGE));
        // Example: an eye at (0, 64, 0) looking along +x gives a box from x 0 to 30, grown to x -1
        // to 31, y 63 to 65, z -1 to 1.
        AABB searchBox = new AABB(start, end).m_82400_(1.0);

        List<Entity> hit = new ArrayList<>();
        for (Entity entity : level.m_45933_(null, searchBox)) {
            if (entity == player) continue;
            // m_82371_ clips the segment against the grown box; an empty result means the line
            // misses this entity.
            if (!entity.m_20191_().m_82400_(0.3).m_82371_(start, end).isPresent()) continue;
            hit.add(entity);
        }
        if (hit.isEmpty()) return null;

        Vec3 eye = player.m_146892_();
        // Sorting by distance to the eye makes the nearest hit win, whatever order the level
        // listed them in.
        hit.sort((a, b) -> Double.compare(a.m_20238_(eye), b.m_20238_(eye)));
        Entity first = hit.get(0);
        // A PartEntity piece resolves to its parent, so the caller checks and transmutes the whole
        // entity.
        if (first instanceof PartEntity<?> part) return part.getParent();
        return first;
    }

    /**
     * Places one particle every 0.5 blocks from the eye toward the target and sends them in a
     * single batch. A target 10 blocks away gives 20 particles at t = 0, 0.5, …, 9.5; a target at
     * the eye gives none.
     */
    private void spawnGlowstoneBeam(Player player, ServerLevel level, Vec3 target) {
        Vec3 start = player.m_146892_();
        Vec3 dir = target.m_82546_(start).m_82541_();
        double dist = start.m_82554_(target);
        ParticleBatch particleBatch = new ParticleBatch(level);
        for (double t = 0; t < dist; t += 0.5) {
            Vec3 pos = start.m_82549_(dir.m_82490_(t));
            particleBatch.add(net.minecraft.core.particles.ParticleTypes.f_123810_, pos.f_82479_, pos.f_82480_, pos.f_82481_, 1, 0, 0, 0, 0);
        }
        particleBatch.send();
    }

    @Override
    public boolean m_5812_(ItemStack stack) { return true; }

    /**
     * The mana and cooldown lines use the same MANA_COST and COOLDOWN_TICKS constants as casting,
     * so the tooltip follows any change to them.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.goldswands.transmutation_wand.description")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237110_("tooltip.goldswands.mana_cost", MANA_COST)
                .m_130940_(ChatFormatting.AQUA));
        tooltip.add(Component.m_237110_("tooltip.goldswands.cooldown", TooltipUtil.formatCooldown(COOLDOWN_TICKS))
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
    }
}
