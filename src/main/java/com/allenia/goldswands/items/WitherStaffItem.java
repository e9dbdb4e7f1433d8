/*
 * Defines a staff that works both as a melee weapon and as a spell caster. The constructor builds
 * one immutable set of attribute modifiers, and m_7167_ returns that set for the main hand.
 * m_7579_ applies m_41622_ to the stack with an amount of 1 and grants the target a short effect
 * through ModEffectStacking. m_7203_ passes two gates before casting. Then, on the server only, it
 * spends CAST_MANA_COST, calls m_41524_ with CAST_COOLDOWN_TICKS, fires a beam and throws a
 * WitherSkull. The beam walks the look ray in half-block steps and grants a longer effect once to
 * each living entity near the ray.
 */
package com.allenia.goldswands.items;

import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.spells.ParticleBatch;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.WitherSkull;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TieredItem;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public class WitherStaffItem extends TieredItem {
    /**
     * Both values are added with Operation.ADDITION in the constructor, not multiplied.
     */
    private static final float ATTACK_DAMAGE_MODIFIER = 7.0f;
    private static final float ATTACK_SPEED_MODIFIER = -2.4f;
    private static final int MELEE_WITHER_AMPLIFIER = 1;
    /**
     * At 20 ticks per second this is a two-second effect, while the beam's
     * CAST_WITHER_DURATION_TICKS of 600 is thirty seconds and CAST_COOLDOWN_TICKS of 10 is half a
     * second.
     */
    private static final int MELEE_WITHER_DURATION_TICKS = 40;
    private static final int CAST_MANA_COST = 5;
    private static final int CAST_COOLDOWN_TICKS = 10;
    /**
     * The longest the beam can be, in blocks; a block hit nearer than this shortens it in
     * castWitherBeam.
     */
    private static final double CAST_RANGE = 100.0D;
    private static final int CAST_WITHER_DURATION_TICKS = 600;
    /**
     * Half-width of the cube tested around each beam sample, so each cube is 2.5 blocks on a side.
     */
    private static final double PIERCE_RADIUS = 1.25D;

    /**
     * Built once in the constructor and returned by reference on every main-hand query, so every
     * stack of this item shares the same map.
     */
    private final Multimap<Attribute, AttributeModifier> attributeModifiers;

    public WitherStaffItem() {
        super(WitherStaffTier.INSTANCE, new Item.Properties());
        ImmutableMultimap.Builder<Attribute, AttributeModifier> builder = ImmutableMultimap.builder();
        builder.put(Attributes.f_22281_,
                new AttributeModifier(f_41374_, "Weapon modifier", ATTACK_DAMAGE_MODIFIER, AttributeModifier.Operation.ADDITION));
        builder.put(Attributes.f_22283_,
                new AttributeModifier(f_41375_, "Weapon modifier", ATTACK_SPEED_MODIFIER, AttributeModifier.Operation.ADDITION));
        this.attributeModifiers = builder.build();
    }

    @Override
    public Multimap<Attribute, AttributeModifier> m_7167_(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? this.attributeModifiers : super.m_7167_(slot);
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        stack.m_41622_(1, attacker, user -> user.m_21166_(EquipmentSlot.MAINHAND));
        // The key wither_staff_melee differs from the beam's wither_staff_beam key. The melee
        // grant uses amplifier 1 for 40 ticks, where the beam uses amplifier 0 for 600 ticks.
        ModEffectStacking.grant(target, "wither_staff_melee", new MobEffectInstance(MobEffects.f_19615_, MELEE_WITHER_DURATION_TICKS, MELEE_WITHER_AMPLIFIER));
        return true;
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Both early exits return m_19100_ with the stack untouched, so a blocked or underfunded
        // use spends no mana and sets no timer.
        if (player.m_36335_().m_41519_(this)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        if (!ManaEvents.hasMana(player, CAST_MANA_COST)) {
            return InteractionResultHolder.m_19100_(stack);
        }
        // Spending and casting happen only on a ServerLevel; any other level returns m_19090_
        // without touching mana.
        if (level instanceof ServerLevel serverLevel) {
            // Mana is taken and m_41524_ is called before either effect runs, and the beam is cast
            // before the skull is thrown.
            ManaEvents.useMana(player, CAST_MANA_COST);
            player.m_36335_().m_41524_(this, CAST_COOLDOWN_TICKS);
            castWitherBeam(serverLevel, player);
            throwWitherSkull(serverLevel, player);
            return InteractionResultHolder.m_19090_(stack);
        }
        return InteractionResultHolder.m_19090_(stack);
    }

    private void throwWitherSkull(ServerLevel level, Player player) {
        Vec3 look = player.m_20154_();
        WitherSkull skull = new WitherSkull(level, player, look.f_82479_, look.f_82480_, look.f_82481_);
        // The skull starts 1.2 blocks along the look vector from the same origin the beam uses,
        // and the look components also form its constructor arguments.
        Vec3 spawn = player.m_146892_().m_82549_(look.m_82490_(1.2D));
        skull.m_6034_(spawn.f_82479_, spawn.f_82480_, spawn.f_82481_);
        level.m_7967_(skull);
    }

    private void castWitherBeam(ServerLevel level, Player player) {
        // The sound plays at the player's position with pitch 0.8, before any ray work begins.
        level.m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(), SoundEvents.f_12558_, SoundSource.PLAYERS, 1.0F, 0.8F);

        Vec3 start = player.m_146892_();
        Vec3 look = player.m_20154_();
        Vec3 end = start.m_82549_(look.m_82490_(CAST_RANGE));
        // The clip stops at block colliders and ignores fluids, so liquids never shorten the beam.
        BlockHitResult hit = level.m_45547_(new ClipContext(start, end, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player));
        // Example: a wall hit 12.3 blocks away gives a length of 12.3; with no block hit the
        // length stays at CAST_RANGE, which is 100.
        double length = hit.m_6662_() == HitResult.Type.BLOCK ? start.m_82554_(hit.m_82450_()) : CAST_RANGE;

        Set<LivingEntity> pierced = new HashSet<>();
        ParticleBatch particles = new ParticleBatch(level);
        Vec3 beamEnd = start.m_82549_(look.m_82490_(length));
        // Candidates are gathered once for the whole beam, from a box built from start, beamEnd
        // and PIERCE_RADIUS. The query skips the caster and anything EntitySelector.f_20408_
        // rejects, and the loop below tests only this list.
        List<LivingEntity> nearby = level.m_6443_(LivingEntity.class, new AABB(start, beamEnd).m_82400_(PIERCE_RADIUS),
                candidate -> candidate != player && EntitySelector.f_20408_.test(candidate));
        // Samples run every 0.5 blocks while distance is below length. A length of 12.3 therefore
        // gives 25 samples, from 0.0 through 12.0, and each sample adds two particles.
        for (double distance = 0.0D; distance < length; distance += 0.5D) {
            Vec3 point = start.m_82549_(look.m_82490_(distance));
            particles.add(ParticleTypes.f_123762_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            particles.add(ParticleTypes.f_123746_, point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.02D, 0.02D, 0.02D, 0.0D);
            AABB box = new AABB(point.f_82479_ - PIERCE_RADIUS, point.f_82480_ - PIERCE_RADIUS, point.f_82481_ - PIERCE_RADIUS,
                    point.f_82479_ + PIERCE_RADIUS, point.f_82480_ + PIERCE_RADIUS, point.f_82481_ + PIERCE_RADIUS);
            for (LivingEntity entity : nearby) {
                // Cubes 2.5 wide placed 0.5 apart overlap, so one entity can match several
                // samples. pierced.add is evaluated last and returns false after the first
                // success, so each entity gets at most one grant per cast.
                if (entity.m_6084_() && entity.m_20191_().m_82381_(box) && pierced.add(entity)) {
                    ModEffectStacking.grant(entity, "wither_staff_beam",
                            new MobEffectInstance(MobEffects.f_19615_, CAST_WITHER_DURATION_TICKS, 0));
                }
            }
        }
        // The particles from every sample go out together in one send once the loop ends.
        particles.send();
    }
}
