/*
 * Fires the spells stored in a Delayed Magic block when a walker steps onto it, then removes the
 * block. A few walker-only keys run straight on the walker. Every other key is cast from a
 * fake-player proxy that carries the caster's stored health and mana, stands at the block and aims
 * at the walker. While each cast runs, the static WATCHED and walkerTouched pair lets the
 * WalkerWatch event handlers flag attacks or effects on the walker. That flag, plus a check of the
 * walker's position and velocity, decides whether the proxy's gains go to the caster or to the
 * walker. Because that state is static, casts must run one at a time on the server thread.
 */
package com.allenia.goldswands.block;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.effects.ModEffectStacking;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ForeignSpellRegistry;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.mana.ManaEvents;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.jetbrains.annotations.Nullable;

/**
 * Fires a Delayed Magic block's stored spells when a living entity walks onto the
 * block. Each stored spell carries a snapshot of the caster's HP / max HP / mana;
 * here a FakePlayer proxy is rebuilt with that state at the block, facing the
 * walker, and the spell is cast from it.
 *
 * If the spell touched or moved the walker, whatever the proxy gained during the
 * cast is forwarded to the caster (effects owed if offline, items dropped if no
 * caster is online). Otherwise the walker gets the proxy's movement, effects and items.
 */
public final class DelayedMagicTrigger {

    private DelayedMagicTrigger() {}

    /** Casts all spells stored on the Delayed Magic block at {@code pos} for {@code walker}. */
    public static void trigger(ServerLevel level, BlockPos pos, LivingEntity walker) {
        // Returns quietly when no Delayed Magic block entity is at pos. Because the block is
        // replaced just below, a second trigger at the same spot finds nothing and does nothing.
        if (!(level.m_7702_(pos) instanceof DelayedMagicBlockEntity be)) return;
        // Copying the list first means that replacing the block, and so dropping its block entity,
        // cannot change the spells the loop below walks over.
        List<DelayedMagicBlockEntity.Armed> armed = new ArrayList<>(be.getSpells());
        if (armed.isEmpty()) return;

        // Consume the block before casting.
        level.m_46597_(pos, Blocks.f_50016_.m_49966_());

        // Resolve per-spell whether the captured caster belongs to this world.
        UUID currentWorld = WorldIdentitySavedData.get(level);
        // Spells run in stored order, and each one sets up the proxy again from scratch. Effects
        // or items left over from one spell are therefore cleared before the next spell casts.
        for (DelayedMagicBlockEntity.Armed spell : armed) {
            cast(level, pos, walker, spell, currentWorld);
        }

        // The sound and particle burst play once for the whole trigger, not once per spell. The
        // burst is centred half a block in on x and z and 0.2 above the block's base.
        level.m_5594_(null, pos, SoundEvents.f_144243_, SoundSource.BLOCKS, 1.0f, 0.6f);
        level.m_8767_(ParticleTypes.f_123809_,
                pos.m_123341_() + 0.5, pos.m_123342_() + 0.2, pos.m_123343_() + 0.5,
                30, 0.4, 0.3, 0.4, 0.4);
    }

    private static void cast(ServerLevel level, BlockPos pos, LivingEntity walker,
                              DelayedMagicBlockEntity.Armed spell, UUID currentWorld) {
        // ── Special native spells dispatched directly (not via ForeignSpellRegistry) ──
        // Shuffle the Deck and Gain Distance act on the walker itself, no caster snapshot needed.
        boolean sameWorld = spell.originWorld() != null && spell.originWorld().equals(currentWorld);
        // A missing or foreign origin world makes casterId null. With no caster, the proxy gets a
        // position-based identity, forwardCasterEffects does nothing, and forwarded items are
        // always dropped at the block.
        UUID casterId = sameWorld ? spell.caster() : null;
        // These walker-only keys skip the proxy entirely. A spell that needs a Player still counts
        // as used when the walker is a mob, because the block is already gone.
        if ("goldswands:shuffle_the_deck".equals(spell.spellKey())) {
            if (walker instanceof Player p) {
                GamblerTomeItem.shuffleDeckFor(level, p);
            }
            return;
        }
        if ("goldswands:gain_distance".equals(spell.spellKey())) {
            EarthTomeItem.gainDistanceFor(level, walker);
            return;
        }
        // Hermit casting keys are handled by the Hermit Tome directly on a walking player.
        if (HermitTomeItem.isNativeKey(spell.spellKey())) {
            if (walker instanceof Player p) {
                HermitTomeItem.castNativeKey(level, p, spell.spellKey());
            }
            return;
        }

        // ── Build a proxy player carrying the captured caster's snapshot ──
        // A same-world caster lends its real UUID; otherwise the proxy gets a
        // synthetic UUID derived from the block position.
        String name = casterId != null
                ? ("[DelayedMagic-" + casterId + "]")
                : ("[DelayedMagic-" + pos.m_121878_() + "]");
        // With a known caster, the proxy uses the caster's own UUID. Otherwise nameUUIDFromBytes
        // hashes the name built from the packed block position, so the same block position always
        // gives the same proxy UUID.
        UUID profileId = casterId != null
                ? casterId
                : UUID.nameUUIDFromBytes(name.getBytes());
        // FakePlayerFactory hands back a cached player for a matching profile, so the proxy can be
        // an object reused from an earlier spell. That is why the effects and inventory are wiped
        // just below.
        ServerPlayer proxy = FakePlayerFactory.get(level, new GameProfile(profileId, name));
        proxy.m_143403_(GameType.CREATIVE);
        proxy.m_150110_().f_35934_ = false;
        // Start the proxy with no effects and an empty inventory.
        proxy.m_21219_();
        proxy.m_150109_().m_6211_();

        // Seat the proxy: at the block, looking down at the walker's feet.
        proxy.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5, 0f, 0f);
        // The target height is 0.99 above the block 0.2 below the walker's feet, which is almost
        // the top face it stands on. For a walker at y = 64.0, the check point is 63.8, the block
        // is 63, and the proxy looks at y = 63.99.
        BlockPos under = BlockPos.m_274561_(walker.m_20185_(), walker.m_20186_() - 0.2, walker.m_20189_());
        proxy.m_7618_(EntityAnchorArgument.Anchor.EYES,
                new Vec3(walker.m_20185_(), under.m_123342_() + 0.99, walker.m_20189_()));

        // Applying the snapshot after seating keeps the position and aim untouched. Only health,
        // max health and mana change.
        applySnapshot(proxy, spell);

        // The start position and a zero velocity are taken after setup. Any displacement or
        // velocity the proxy has after the cast then comes only from the spell.
        Vec3 proxyStart = proxy.m_20182_();
        proxy.m_20256_(Vec3.f_82478_); // start at rest so later velocity comes from the spell

        Vec3 walkerPos = walker.m_20182_();
        Vec3 walkerVel = walker.m_20184_();
        // The watch target and flag are set fresh for each spell. The finally block clears WATCHED
        // even if the cast throws, so later events for that entity are not counted.
        WATCHED = walker;
        walkerTouched = false;

        // WalkerWatch records whether the spell attacks or affects the walker while it runs.
        try {
            castStoredSpell(level, proxy, spell.spellKey());
        } finally {
            WATCHED = null;
        }

        // Walker touched mid-cast, or moved / changed velocity during the cast.
        boolean touched = walkerTouched
                || walker.m_20182_().m_82557_(walkerPos) > 1.0E-4
                || walker.m_20184_().m_82557_(walkerVel) > 1.0E-4;

        // A squared distance above 1.0E-4 means the walker moved more than 0.01 blocks, or its
        // velocity changed by more than 0.01, during the cast.
        if (touched) {
            // When the spell reached the walker, the proxy's gains belong to the caster. Effects
            // are forwarded first, then items.
            forwardCasterEffects(level, proxy, casterId);
            forwardCasterItems(level, pos, proxy, casterId);
        } else {
            // The spell never reached the walker: hand it what the proxy got.
            moveWalkerLikeProxy(walker, proxy, proxyStart);
            // The proxy's effects and inventory are still in place here, because
            // moveWalkerLikeProxy only reads position and velocity.
            giveProxyEffectsTo(walker, proxy);
            giveProxyItemsTo(level, pos, walker, proxy);
        }
    }

    /**
     * The walker the current cast is for (null outside a cast). The cast runs
     * synchronously, so a static is enough: {@link WalkerWatch} records whether a
     * spell touches the walker so the post-cast split can tell the cases apart.
     */
    @Nullable
    private static LivingEntity WATCHED = null;
    /**
     * Set by WalkerWatch while WATCHED is non-null and reset before every spell. It is read once,
     * right after the cast.
     */
    private static boolean walkerTouched = false;

    /**
     * Registered on the mod's Forge event bus by the annotation, so these handlers run during any
     * cast that hits the walker.
     */
    @Mod.EventBusSubscriber(modid = "goldswands")
    public static final class WalkerWatch {
        private WalkerWatch() {}

        /**
         * receiveCanceled lets an attack that another handler cancelled still count as the spell
         * reaching the walker.
         */
        @SubscribeEvent(receiveCanceled = true)
        public static void onAttack(LivingAttackEvent event) {
            if (WATCHED != null && event.getEntity() == WATCHED) walkerTouched = true;
        }

        @SubscribeEvent
        public static void onEffect(MobEffectEvent.Added event) {
            // Any effect added to the walker during the cast counts as a touch, including harmless
            // ones.
            if (WATCHED != null && event.getEntity() == WATCHED) walkerTouched = true;
        }
    }

    private static void giveProxyEffectsTo(LivingEntity walker, ServerPlayer proxy) {
        int i = 0;
        // Each effect is copied and granted under its own key, numbered by position in the copied
        // list: delayed_magic_walker_0, delayed_magic_walker_1, and so on.
        for (MobEffectInstance eff : new ArrayList<>(proxy.m_21220_())) {
            ModEffectStacking.grant(walker,
                    "delayed_magic_walker_" + (i++), new MobEffectInstance(eff));
        }
    }

    private static void giveProxyItemsTo(ServerLevel level, BlockPos pos, LivingEntity walker, ServerPlayer proxy) {
        // A player walker receives copies in its inventory. Any other walker gets each stack
        // dropped at the block centre, half a block up.
        for (int s = 0; s < proxy.m_150109_().m_6643_(); s++) {
            ItemStack st = proxy.m_150109_().m_8020_(s);
            if (st.m_41619_()) continue;
            if (walker instanceof Player p) {
                p.m_150109_().m_150079_(st.m_41777_());
            } else {
                Containers.m_18992_(level,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, st.m_41777_());
            }
        }
        // Clearing afterwards keeps the reused proxy from carrying these items into a later cast.
        proxy.m_150109_().m_6211_();
    }

    /**
     * Casts a stored spell key from the given proxy player. Native Gambler, Tome of
     * False Realms, Pillager and Sculk keys go through their own tome with a
     * one-spell stack; everything else goes to {@code ForeignSpellRegistry.tryCast}.
     * The proxy must already be seeded via {@link #applySnapshot}.
     */
    public static void castStoredSpell(ServerLevel level, ServerPlayer proxy, String spellKey) {
        // Native Gambler deck keys.
        if (GamblerTomeItem.NATIVE_KEYS.contains(spellKey)) {
            ItemStack fakeStack = singleSpellStack(ModItems.GAMBLER_TOME.get(), spellKey);
            GamblerTomeItem.castNativeKey(level, proxy, spellKey, fakeStack);
            return;
        }
        // Native Tome of False Realms keys.
        if (TomeOfFalseRealmsItem.isNativeKey(spellKey)) {
            ItemStack fakeStack = singleSpellStack(ModItems.TOME_OF_FALSE_REALMS.get(), spellKey);
            TomeOfFalseRealmsItem.tryCast(level, proxy, fakeStack);
            return;
        }
        // Native Pillager Tome keys.
        if (PillagerTomeItem.isNativeKey(spellKey)) {
            ItemStack fakeStack = singleSpellStack(ModItems.PILLAGER_TOME.get(), spellKey);
            PillagerTomeItem.tryCast(level, proxy, fakeStack);
            return;
        }
        // Native Sculk Tome keys that ForeignSpellRegistry has no element for.
        if (SculkTomeItem.isNativeKey(spellKey)
                && ForeignSpellRegistry.elementOf(spellKey) == null) {
            ItemStack fakeStack = singleSpellStack(ModItems.SCULK_TOME.get(), spellKey);
            SculkTomeItem.tryCastAsForeignDelegate(
                    level, proxy, fakeStack);
            return;
        }
        // Everything else goes through the foreign spell registry.
        ForeignSpellRegistry.tryCast(level, proxy,
                new CompoundTag(), spellKey);
    }

    /** Moves the walker by the proxy's displacement and adds the proxy's velocity to it. */
    private static void moveWalkerLikeProxy(LivingEntity walker, ServerPlayer proxy, Vec3 proxyStart) {
        Vec3 displaced = proxy.m_20182_().m_82546_(proxyStart);
        // A squared length above 0.01 means the proxy moved more than 0.1 blocks. The walker is
        // then shifted by the same offset, not sent to the proxy's position.
        if (displaced.m_82556_() > 0.01) {
            walker.m_6021_(walker.m_20185_() + displaced.f_82479_, walker.m_20186_() + displaced.f_82480_,
                    walker.m_20189_() + displaced.f_82481_);
            walker.m_183634_();
        }
        // Velocity the spell gave the proxy stacks onto the walker's current velocity.
        Vec3 dv = proxy.m_20184_();
        // The added velocity is the proxy's whole end velocity, which is only what the spell gave,
        // since the proxy started at rest.
        if (dv.m_82556_() > 1.0E-4) {
            walker.m_20256_(walker.m_20184_().m_82549_(dv));
            walker.f_19864_ = true;
        }
    }

    /** Tome stack with a {@code LearnedSpells} list holding only the given key, selected. */
    private static ItemStack singleSpellStack(
            Item tome, String spellKey) {
        ItemStack stack = new ItemStack(tome);
        ListTag list = new ListTag();
        // Index 0 in SelectedSpell points at this single entry, so the tome casts exactly this
        // key.
        list.add(StringTag.m_129297_(spellKey));
        stack.m_41784_().m_128365_("LearnedSpells", list);
        stack.m_41784_().m_128405_("SelectedSpell", 0);
        return stack;
    }

    /** Forwards the proxy's end-of-cast inventory to the caster if online, else drops it at the block. */
    private static void forwardCasterItems(ServerLevel level, BlockPos pos, ServerPlayer proxy, @Nullable UUID casterId) {
        // Copies are collected before the clear below, so clearing the proxy does not empty the
        // stacks being forwarded.
        List<ItemStack> stashed = new ArrayList<>();
        for (int s = 0; s < proxy.m_150109_().m_6643_(); s++) {
            ItemStack st = proxy.m_150109_().m_8020_(s);
            if (!st.m_41619_()) stashed.add(st.m_41777_());
        }
        if (stashed.isEmpty()) return;
        proxy.m_150109_().m_6211_();
        // The caster is looked up by UUID among online players. A null casterId or an offline
        // caster sends every stack to the drop branch.
        ServerPlayer owner = casterId == null ? null
                : level.m_7654_().m_6846_().m_11259_(casterId);
        for (ItemStack st : stashed) {
            if (owner != null) {
                owner.m_150109_().m_150079_(st);
            } else {
                Containers.m_18992_(level,
                        pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, st);
            }
        }
    }

    private static void applySnapshot(ServerPlayer proxy, DelayedMagicBlockEntity.Armed spell) {
        // Zero or negative stored values leave the proxy's current maximum or health as it is.
        // Health is capped at the new maximum, so a stored 40 health with a 30 max gives 30.
        AttributeInstance maxHp = proxy.m_21051_(Attributes.f_22276_);
        if (maxHp != null && spell.casterMaxHealth() > 0f) {
            maxHp.m_22100_(spell.casterMaxHealth());
        }
        if (spell.casterHealth() > 0f) {
            proxy.m_21153_(Math.min(spell.casterHealth(), proxy.m_21233_()));
        }
        // Mana is always set, even to zero, unlike the health fields above.
        ManaEvents.setMana(proxy, spell.casterMana());
    }

    /** Forwards the cast proxy's effects to the real caster (owed if offline). */
    private static void forwardCasterEffects(ServerLevel level, ServerPlayer proxy, UUID casterId) {
        // With no caster, the proxy keeps its effects here until the next proxy setup clears them.
        if (casterId == null) return; // no known caster in this world
        List<MobEffectInstance> gained = new ArrayList<>();
        for (MobEffectInstance eff : proxy.m_21220_()) {
            gained.add(new MobEffectInstance(eff));
        }
        if (gained.isEmpty()) return;

        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(casterId);
        // An offline caster's copied effects are handed to DelayedMagicPendingEffects instead of
        // being dropped.
        if (player == null) {
            // Caster offline: owe the effects.
            DelayedMagicPendingEffects.owe(level, casterId, gained);
            return;
        }
        for (int i = 0; i < gained.size(); i++) {
            // Keys are numbered by position: delayed_magic_0, delayed_magic_1, and so on.
            ModEffectStacking.grant(player, "delayed_magic_" + i, gained.get(i));
        }
    }
}
