/*
 * Runs a hostile spellcaster whose spells are cast by a fake server player that shares the mage's
 * UUID, so spell code written for players can act for the mage. CastRandomSpellGoal calls
 * attemptCast on a timer. attemptCast places and aims that proxy, then either casts the main
 * spell, with its readiness judged from the mage's own shadow tome data, or rolls a wild spell on
 * a slower interval. After a main cast, the mage takes back what the proxy produced: effects,
 * golems, raised earth shots, clone decoys and inventory items. The spell key, shadow data, dummy
 * flag, decoy ticks and stash are saved and restored, and the stash is dropped on death.
 */
package com.allenia.goldswands.entity;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.items.DracosianSpells;
import com.allenia.goldswands.items.HermitFreeCastState;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spells.SpellCaster;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.AbstractIllager;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.SpellcasterIllager;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import org.jetbrains.annotations.Nullable;

/**
 * A hostile spellcaster bound to a single Goldswands spell. Its casts flow
 * through a fake {@link ServerPlayer} using the mage's own shadow tome data for
 * cooldowns; while the main spell is on cooldown it falls back to a random
 * wild-magic spell. On death it drops the spell's page, sometimes its tome,
 * everything it stashed while casting, and rarely a Wild Magic Wand.
 */
public class MageEntity extends SpellcasterIllager {

    /** Which spell this mage casts. Null until chosen at spawn or set. */
    @Nullable
    private String spellKey;

    /** The mage's personal shadow tome data, including spell cooldowns. */
    private CompoundTag shadowTag = new CompoundTag();

    /** Earliest game tick at which the wild-magic fallback may fire again. */
    private long nextWildFallbackTick = 0;

    public MageEntity(EntityType<? extends MageEntity> type, Level level) {
        super(type, level);
    }

    /** Forces this mage's spell. */
    public void setSpellKey(String key) {
        // Does not reset shadowTag, so cooldowns recorded under a previous key stay in the data.
        // Only the shuffle and the load-time reroll start fresh data.
        this.spellKey = key;
    }

    @Nullable
    public String getSpellKey() {
        return spellKey;
    }

    /**
     * The player a cast is attributed to: the entity itself if it is a player,
     * a mage's fake player proxy if it is a mage on the server, otherwise null.
     */
    @Nullable
    public static Player casterOf(@Nullable Entity entity) {
        if (entity instanceof Player player) {
            return player;
        }
        // Builds the same profile as prepareCaster, with the mage's UUID and a fixed name, so
        // casts are attributed to the same proxy that bodyOf can map back to the mage.
        if (entity instanceof MageEntity mage && mage.m_9236_() instanceof ServerLevel level) {
            return FakePlayerFactory.get(level, new GameProfile(mage.m_20148_(), "[Mage]"));
        }
        return null;
    }

    /**
     * The body behind a player: for a fake player sharing its UUID with a mage,
     * mirror clone, Dracosis boss or wand zombie, that entity; otherwise the
     * player itself.
     */
    public static LivingEntity bodyOf(Player player) {
        if (player instanceof FakePlayer && player.m_9236_() instanceof ServerLevel level) {
            // A body is found only because each proxy carries its body's UUID, as in casterOf and
            // prepareCaster.
            Entity body = level.m_8791_(player.m_20148_());
            if (body instanceof MageEntity
                || body instanceof MirrorCloneEntity
                || body instanceof DracosisBossEntity
                || body instanceof Zombie zombie && ZombieWandEvents.isWandZombie(zombie)) {
                return (LivingEntity) body;
            }
        }
        // Real players, and fake players whose UUID finds no body or a body of another kind, are
        // returned unchanged.
        return player;
    }

    // ---- Save keys and tuning ----

    private static final String TAG_SPELL_KEY    = "MageSpellKey";
    private static final String TAG_SHADOW_TOME  = "MageShadowTome";
    private static final String TAG_TEST_DUMMY   = "MageTestDummy";
    private static final String TAG_DECOY_TICKS  = "MageDecoyTicks";
    private static final String TAG_STASH        = "MageStash";

    private static final int RESPAWN_XP = 5;

    /** The once-in-a-thousand spawn spell: Second Sun. */
    private static final String SECOND_SUN_KEY = "goldswands:second_sun";
    private static final int SECOND_SUN_ONE_IN = 1000;

    /** Chance the dead mage leaves behind its magical tome. */
    private static final float TOME_DROP_CHANCE = 0.02F;

    /** Chance the dead mage leaves behind a Wild Magic Wand. */
    private static final float WILD_WAND_DROP_CHANCE = 0.05F;

    /** How often the wild-magic fallback may roll a spell, in ticks. */
    private static final int WILD_FALLBACK_INTERVAL_TICKS = 60;

    /** A test dummy never casts on its own; it only casts through {@link #testCastOnce}. */
    private boolean testDummy = false;

    /** Remaining ticks of decoy-image life; > 0 makes this entity a disposable image. */
    private int decoyTicksLeft = 0;

    /** Items taken from the caster's inventory after casts, dropped where the mage falls. */
    private final List<ItemStack> stash = new ArrayList<>();

    private static final double CAST_PLAYER_RADIUS = 64.0;

    private boolean hasPlayerWithinCastRadius(ServerLevel serverLevel) {
        // attemptCast returns early when no player is within 64 blocks of the mage's position, so
        // distant mages run no spell code.
        return serverLevel.m_45914_(m_20185_(), m_20186_(), m_20189_(), CAST_PLAYER_RADIUS);
    }

    private void attemptCast(LivingEntity target) {
        // Test dummies are rejected before anything else, so this path never casts for them; only
        // testCastOnce does.
        if (spellKey == null || testDummy) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        if (!hasPlayerWithinCastRadius(serverLevel)) return;

        ServerPlayer caster = prepareCaster(serverLevel, target);
        long now = serverLevel.m_46467_();

        // A ready main spell always wins. The wild fallback is considered only while the main
        // spell is not ready.
        if (MageSpellPool.isSpellReady(spellKey, shadowTag, caster, now)) {
            castMainSpell(caster, serverLevel, target);
            // Runs after the cast so that it can rewind the cast time the cast just recorded.
            speedUpOwnCooldown();
            return;
        }
        // Main spell still on cooldown: fire a random wild spell at most once
        // per fallback interval.
        if (now < nextWildFallbackTick) return;
        // Example: a fallback at tick 1000 sets the next allowed tick to 1060, so at most one wild
        // spell fires per 60 ticks while the main spell cools down.
        nextWildFallbackTick = now + WILD_FALLBACK_INTERVAL_TICKS;
        SpellCaster.castSpell(SpellCaster.rollSpell(), caster, serverLevel);
        // Wild casts hand back only effects and golems. They skip the earth-shot, decoy and stash
        // steps, so items a wild spell leaves with the proxy wait there until a later main cast
        // collects them.
        syncCasterEffectsToSelf(caster);
        reassignSummonedGolemsToSelf(caster, serverLevel);
    }

    /**
     * Called before every cast. It refreshes the shared proxy's game mode, flag, position,
     * rotation and aim each time, and stores the proxy in the caster field so the tick method
     * keeps it in step afterwards.
     */
    private ServerPlayer prepareCaster(ServerLevel serverLevel, LivingEntity target) {
        ServerPlayer caster = FakePlayerFactory.get(serverLevel, new GameProfile(m_20148_(), "[Mage]"));
        caster.m_143403_(GameType.CREATIVE);
        caster.m_150110_().f_35934_ = false;
        caster.m_7678_(m_20185_(), m_20186_(), m_20189_(), m_146908_(), m_146909_());
        // The aim point depends on the spell key; see aimPointFor.
        caster.m_7618_(EntityAnchorArgument.Anchor.EYES, aimPointFor(target));
        this.caster = caster;
        return caster;
    }

    // ---- Caster proxy ----

    /** The fake player that casts on this mage's behalf, set by the last cast preparation. */
    @Nullable
    private ServerPlayer caster;

    /**
     * Expires decoy images; otherwise keeps the caster proxy at the mage's
     * position, facing its target, and ticks it.
     */
    @Override
    public void m_8119_() {
        // The parent tick runs first. A decoy image then only counts down and returns, so it never
        // drives a caster proxy.
        super.m_8119_();
        // The countdown runs only on the server. When it reaches zero, the image emits 20
        // particles one block above its feet and removes itself.
        if (decoyTicksLeft > 0 && m_9236_() instanceof ServerLevel decoyLevel) {
            decoyTicksLeft--;
            if (decoyTicksLeft <= 0) {
                decoyLevel.m_8767_(ParticleTypes.f_123759_, m_20185_(), m_20186_() + 1.0,
                    m_20189_(), 20, 0.3, 0.5, 0.3, 0.05);
                m_146870_();
            }
            return;
        }
        // Does nothing until the first cast has stored a proxy, and nothing on the client or for a
        // mage that is no longer live.
        if (caster == null || m_9236_().m_5776_() || !m_6084_()) return;
        // Keeps the proxy on the mage's position between casts, not only when a cast is prepared.
        caster.m_6034_(m_20185_(), m_20186_(), m_20189_());
        LivingEntity target = m_5448_();
        if (target != null && target.m_6084_()) {
            caster.m_7618_(EntityAnchorArgument.Anchor.EYES, aimPointFor(target));
        }
        // Fire the caster's player tick events so per-player tick handlers run for it too.
        caster.f_19797_++;
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(
            TickEvent.Phase.START, caster));
        MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(
            TickEvent.Phase.END, caster));
    }

    /** Spells aimed at the top of the block under the target's feet rather than its eyes. */
    private static final Set<String> FOOTING_AIMED_KEYS = Set.of(
        "goldswands:dissolve", "goldswands:freeze",
        "goldswands:summon_water", "goldswands:earth_shot", "goldswands:summon_ore",
        "goldswands:earth_mouth", "goldswands:earth_wall");

    private Vec3 aimPointFor(LivingEntity target) {
        return aimPointFor(spellKey, target);
    }

    /** Where a spell aims: the target's eyes, or the top of the block under its feet. */
    public static Vec3 aimPointFor(@Nullable String spellKey, LivingEntity target) {
        // Example: for a target standing at y=64.0, the probe point is y=63.8, which lies in block
        // y=63. The aim point is then (x+0.5, 63.99, z+0.5), centred on that block just under its
        // top face.
        if (spellKey != null && FOOTING_AIMED_KEYS.contains(spellKey)) {
            BlockPos under = BlockPos.m_274561_(
                target.m_20185_(), target.m_20186_() - 0.2, target.m_20189_());
            return new Vec3(under.m_123341_() + 0.5, under.m_123342_() + 0.99,
                under.m_123343_() + 0.5);
        }
        // Every other spell, and a null key, aims at the target's eye position.
        return target.m_146892_();
    }

    // ---- Casting ----

    private void castMainSpell(ServerPlayer caster, ServerLevel serverLevel, LivingEntity target) {
        // Shuffle the Deck rerolls the mage's own spell instead of casting.
        if ("goldswands:shuffle_the_deck".equals(spellKey)) {
            // The shuffle replaces the cast entirely, so none of the hand-back steps below run for
            // it.
            shuffleOwnSpell(serverLevel);
            return;
        }

        // Captured once so that the hand-back after the cast matches the lending before it.
        boolean puke = "goldswands:puke".equals(spellKey);
        if (puke) {
            // Lend the mage's harmful effects to the caster for this cast.
            lendHarmfulEffectsTo(caster);
        }

        // Readiness in attemptCast and the rewind in speedUpOwnCooldown both read shadowTag, the
        // data this shadow stack is built from.
        ItemStack shadow = MageSpellPool.shadowStack(spellKey, shadowTag);
        MageSpellPool.tryCast(spellKey, serverLevel, caster, shadow);
        DracosianSpells.recordCast(this, spellKey);

        // For puke, any harmful effect the cast cleared from the proxy is then removed from the
        // mage as well.
        if (puke) dropEffectsCasterGaveAway(caster);
        syncCasterEffectsToSelf(caster);
        reassignSummonedGolemsToSelf(caster, serverLevel);
        launchRaisedEarthShots(caster, serverLevel, target);
        replaceCloneDecoysWithSelfImages(serverLevel);
        // Collection runs last, after every other hand-back, so whatever the cast left in the
        // proxy's inventory ends up in the stash.
        collectCasterItems(caster);
    }

    // ---- Item stash ----

    /** Moves everything in the caster's inventory into the stash the mage drops on death. */
    private void collectCasterItems(ServerPlayer caster) {
        Inventory inventory = caster.m_150109_();
        // Each non-empty slot is moved into the stash and then emptied, so the shared proxy keeps
        // nothing between main casts and no stack is stashed twice.
        for (int i = 0; i < inventory.m_6643_(); i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_41619_()) {
                stash.add(stack.m_41777_());
                inventory.m_6836_(i, ItemStack.f_41583_);
            }
        }
    }

    /**
     * Replaces nearby decoy-only {@link MirrorCloneEntity} clones owned by this
     * mage with {@link MageEntity} decoy images at the same spot, carrying over
     * the mage's custom name.
     */
    private void replaceCloneDecoysWithSelfImages(ServerLevel level) {
        // Matches only decoy-only clones within 16 blocks whose owner UUID is the mage's. That
        // UUID is also the proxy's, so clones the proxy just made are caught.
        for (MirrorCloneEntity clone : level.m_6443_(MirrorCloneEntity.class,
            m_20191_().m_82400_(16.0),
            c -> c.isDecoyOnly() && m_20148_().equals(c.getOwnerUUID()))) {
            MageEntity image = ModEntities.MAGE.get().m_20615_(level);
            if (image != null) {
                image.m_7678_(clone.m_20185_(), clone.m_20186_(), clone.m_20189_(),
                    clone.m_146908_(), 0.0F);
                image.m_5616_(clone.m_146908_());
                image.m_5618_(clone.m_146908_());
                // The value is kept at least 1 so the image is always treated as a decoy, giving
                // no experience and reporting isDecoyImage true. If the clone had no time left,
                // the image expires on its next tick.
                image.decoyTicksLeft = Math.max(1, clone.getDecoyTicksLeft());
                image.m_21557_(true);
                // The name is copied only when the mage has one, so images of an unnamed mage stay
                // unnamed.
                if (m_8077_()) {
                    image.m_6593_(m_7770_());
                    image.m_20340_(m_20151_());
                }
                level.m_7967_(image);
            }
            // The clone is removed whether or not an image could be created.
            clone.m_146870_();
        }
    }

    /**
     * Clears the caster's own harmful effects, then gives it copies of the
     * mage's harmful effects.
     */
    private void lendHarmfulEffectsTo(ServerPlayer caster) {
        // Iterates over a snapshot because effects are removed inside the loop.
        for (MobEffectInstance effect : List.copyOf(caster.m_21220_())) {
            if (!effect.m_19544_().m_19486_()) caster.m_21195_(effect.m_19544_());
        }
        for (MobEffectInstance effect : m_21220_()) {
            // Only harmful effects are copied, so during the cast the proxy holds exactly the
            // mage's harmful effects as fresh instances.
            if (!effect.m_19544_().m_19486_()) caster.m_7292_(new MobEffectInstance(effect));
        }
    }

    /** Removes from the mage any harmful effect the caster no longer has after the cast. */
    private void dropEffectsCasterGaveAway(ServerPlayer caster) {
        for (MobEffectInstance effect : List.copyOf(m_21220_())) {
            // An effect the proxy still holds stays on the mage. One the cast took from the proxy
            // is taken from the mage too.
            if (!effect.m_19544_().m_19486_() && !caster.m_21023_(effect.m_19544_())) {
                m_21195_(effect.m_19544_());
            }
        }
    }

    /**
     * Rerolls the mage's spell to a different one from the pool and resets its
     * shadow tome data.
     */
    private void shuffleOwnSpell(ServerLevel level) {
        // Redraws until the key differs from the current one, so the pool must contain some other
        // key for the loop to end.
        var options = MageSpellPool.ALL_KEYS;
        String reroll;
        do {
            reroll = options.get(f_19796_.m_188503_(options.size()));
        } while (reroll.equals(spellKey));
        spellKey = reroll;
        // Fresh shadow data means no cooldown recorded for the old spell carries over to the new
        // one.
        shadowTag = new CompoundTag();
        // Only test dummies show their spell as a name, so the label follows the reroll.
        if (testDummy) m_6593_(MageSpellPool.displayNameOf(reroll));
        level.m_8767_(ParticleTypes.f_123760_, m_20185_(), m_20186_() + 1.0,
            m_20189_(), 80, 0.6, 1.0, 0.6, 0.6);
        level.m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
            SoundEvents.f_11852_, SoundSource.HOSTILE, 1.0F, 0.5F);
    }

    /** Launches nearby earth shots raised by the caster that await launch at the mage's target. */
    private void launchRaisedEarthShots(ServerPlayer caster, ServerLevel level, LivingEntity target) {
        for (EarthShotEntity shot : level.m_6443_(EarthShotEntity.class,
            m_20191_().m_82400_(16.0),
            s -> caster.m_20148_().equals(s.getCasterId()) && s.isAwaitingLaunch())) {
            shot.autoLaunchAt(target, this);
        }
    }

    /** Copies every effect the caster has onto this mage. */
    private void syncCasterEffectsToSelf(ServerPlayer caster) {
        for (MobEffectInstance effect : caster.m_21220_()) {
            // Every effect is copied, beneficial or harmful, each as a new instance.
            m_7292_(new MobEffectInstance(effect));
        }
        caster.m_21219_();
    }

    /** Hands nearby summoned golems owned by the caster proxy over to this mage. */
    private void reassignSummonedGolemsToSelf(ServerPlayer caster, ServerLevel level) {
        for (Entity entity : level.m_45976_(Entity.class, m_20191_().m_82400_(16.0))) {
            // Ownership is compared by reference with this proxy instance, so golems owned by
            // other players are left alone.
            if (GolemUtil.isSummonedGolem(entity) && GolemUtil.getOwner(entity) == caster) {
                GolemUtil.reassignOwner(entity, this);
            }
        }
    }

    /**
     * Moves the main spell's recorded cast time back by three quarters of its
     * cooldown, so it becomes ready again sooner.
     */
    private void speedUpOwnCooldown() {
        // Returns without change when there is no key, no cooldown table or no entry for the key.
        if (spellKey == null || !shadowTag.m_128441_("SpellCooldowns")) return;
        CompoundTag cooldowns = shadowTag.m_128469_("SpellCooldowns");
        if (!cooldowns.m_128441_(spellKey)) return;
        int cd = MageSpellPool.getSpellCooldown(spellKey);
        // A zero or negative cooldown leaves the entry unchanged.
        if (cd <= 0) return;
        long lastCast = cooldowns.m_128454_(spellKey);
        // Example: with a 200-tick cooldown last cast at tick 1000, the entry becomes 1000 - 150 =
        // 850, leaving 50 ticks of cooldown instead of 200. The long arithmetic floors: a cooldown
        // of 10 rewinds by 7.
        cooldowns.m_128356_(spellKey, lastCast - cd * 3L / 4L);
    }

    // ---- AI ----

    @Override
    protected void m_8099_() {
        // Casting sits at the highest priority. Targeting prefers whatever hurt the mage, then
        // players, then monsters that are not illagers, so mages do not fight each other.
        this.f_21345_.m_25352_(0, new MageEntity.CastRandomSpellGoal());
        this.f_21345_.m_25352_(4, new WaterAvoidingRandomStrollGoal(this, 0.6D));
        this.f_21345_.m_25352_(5, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(6, new RandomLookAroundGoal(this));
        this.f_21346_.m_25352_(0, new HurtByTargetGoal(this));
        this.f_21346_.m_25352_(1, new NearestAttackableTargetGoal<>(this, Player.class, true));
        this.f_21346_.m_25352_(2, new NearestAttackableTargetGoal<>(this, Monster.class, true,
            mob -> !(mob instanceof AbstractIllager)));
    }

    // ---- Sounds ----

    @Override
    protected SoundEvent m_7894_() { return SoundEvents.f_11862_; }

    @Override
    public void m_7895_(int wave, boolean hasTarget) {}

    @Override
    public SoundEvent m_7930_() { return SoundEvents.f_11863_; }

    // ---- Disposability ----

    /** Decoy images give no experience. */
    @Override
    public int m_213860_() {
        // A real mage gives 5.
        return decoyTicksLeft > 0 ? 0 : 5;
    }

    /** Decoy images always answer false; others defer to the inherited check. */
    @Override
    protected boolean m_6125_() {
        return decoyTicksLeft <= 0 && super.m_6125_();
    }

    /**
     * Drops the spell's page, sometimes the spell's tome, everything in the
     * stash, and rarely a Wild Magic Wand.
     */
    @Override
    protected void m_7472_(DamageSource source, int looting, boolean hitByPlayer) {
        super.m_7472_(source, looting, hitByPlayer);
        // A mage without a spell drops only the inherited loot.
        if (spellKey == null) return;

        // The item registered under the spell's own key.
        ResourceLocation originRl = ResourceLocation.m_135820_(spellKey);
        // A null location or an id with no registered item skips the page.
        Item originPage = originRl != null ? ForgeRegistries.ITEMS.getValue(originRl) : null;
        if (originPage != null) m_19983_(new ItemStack(originPage));

        // The rare magical tome itself.
        if (f_19796_.m_188501_() < TOME_DROP_CHANCE) {
            RegistryObject<Item> tome = MageSpellPool.tomeItemFor(spellKey);
            if (tome != null) m_19983_(new ItemStack(tome.get()));
        }

        // Everything gathered from the caster while casting.
        for (ItemStack stacked : stash) m_19983_(stacked);
        // Clearing the stash prevents the same stacks from dropping a second time.
        stash.clear();

        // Rarely, a Wild Magic Wand.
        if (f_19796_.m_188501_() < WILD_WAND_DROP_CHANCE) {
            m_19983_(new ItemStack(ModItems.WILD_MAGIC_WAND.get()));
        }
    }

    // ---- Saved data ----

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (spellKey != null) tag.m_128359_(TAG_SPELL_KEY, spellKey);
        // The shadow tome is always written, even when empty. The dummy flag and decoy ticks are
        // written only when set, and loading reads their absence back as false and 0.
        tag.m_128365_(TAG_SHADOW_TOME, shadowTag);
        if (testDummy) tag.m_128379_(TAG_TEST_DUMMY, true);
        if (decoyTicksLeft > 0) tag.m_128405_(TAG_DECOY_TICKS, decoyTicksLeft);
        if (!stash.isEmpty()) {
            ListTag list = new ListTag();
            // Each stack is written into its own compound.
            for (ItemStack stacked : stash) list.add(stacked.m_41739_(new CompoundTag()));
            tag.m_128365_(TAG_STASH, list);
        }
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        // Without a saved key, any key the entity already holds is kept.
        if (tag.m_128441_(TAG_SPELL_KEY)) spellKey = tag.m_128461_(TAG_SPELL_KEY);
        // A spell no longer in the pool is rerolled, and its old shadow tome data discarded.
        if (spellKey != null && !MageSpellPool.ALL_KEYS.contains(spellKey)) {
            var options = MageSpellPool.ALL_KEYS;
            spellKey = options.get(f_19796_.m_188503_(options.size()));
            // Removing the saved shadow tome here makes the next check skip it, so the old spell's
            // cooldowns are never read.
            tag.m_128473_(TAG_SHADOW_TOME);
        }
        if (tag.m_128441_(TAG_SHADOW_TOME)) shadowTag = tag.m_128469_(TAG_SHADOW_TOME);
        testDummy = tag.m_128471_(TAG_TEST_DUMMY);
        // Reapplied on load because goals are registered again when the entity is constructed and
        // would otherwise return.
        if (testDummy) makeTestDummy();
        // A missing key reads as 0, which means the mage is not a decoy.
        decoyTicksLeft = tag.m_128451_(TAG_DECOY_TICKS);
        stash.clear();
        // Type 10 is the NBT compound type, so only compound entries are read, and empty stacks
        // are discarded.
        for (Tag entry : tag.m_128437_(TAG_STASH, 10)) {
            ItemStack stacked = ItemStack.m_41712_((CompoundTag) entry);
            if (!stacked.m_41619_()) stash.add(stacked);
        }
        // Runs after the key and the dummy flag are both restored, so a rerolled key is shown too.
        if (testDummy && spellKey != null) m_6593_(MageSpellPool.displayNameOf(spellKey));
    }

    // ---- Test dummy ----

    /** Turns this mage into a test dummy: all goals removed, invulnerable and persistent. */
    public void makeTestDummy() {
        // The flag is set first, so attemptCast refuses to cast from here on.
        testDummy = true;
        m_21557_(false);
        // Removes every goal from both selectors, so CastRandomSpellGoal stops and casting happens
        // only through testCastOnce.
        this.f_21345_.m_262460_(g -> true);
        this.f_21346_.m_262460_(g -> true);
        m_20331_(true);
        m_21530_();
    }

    public boolean isDecoyImage() {
        return decoyTicksLeft > 0;
    }

    public boolean isTestDummy() {
        return testDummy;
    }

    /** Casts the main spell once at the target, skipping the readiness check. */
    public void testCastOnce(LivingEntity target) {
        // Unlike attemptCast, it ignores the dummy flag, the nearby-player check, readiness and
        // the wild fallback, and it does not rewind the cooldown.
        if (spellKey == null) return;
        if (!(m_9236_() instanceof ServerLevel serverLevel)) return;
        ServerPlayer caster = prepareCaster(serverLevel, target);
        HermitFreeCastState.beginCast(caster);
        // The finally block ends the free-cast state even if the cast throws, so the proxy never
        // stays in it.
        try {
            castMainSpell(caster, serverLevel, target);
        } finally {
            HermitFreeCastState.endCast(caster);
        }
    }

    // ---- Spawn ----

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.m_33035_()
            .m_22268_(Attributes.f_22276_, 40.0)
            .m_22268_(Attributes.f_22279_, 0.5D)
            .m_22268_(Attributes.f_22277_, 12.0);
    }

    /**
     * Picks a spell if none is set: Second Sun one time in a thousand,
     * otherwise any other spell from the pool.
     */
    @Override
    @Nullable
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                  MobSpawnType reason, @Nullable SpawnGroupData groupData,
                                  @Nullable CompoundTag tag) {
        // A key already set, through setSpellKey or loaded data, is kept.
        SpawnGroupData result = super.m_6518_(level, difficulty, reason, groupData, tag);
        if (spellKey == null) {
            // Second Sun is filtered out of the normal draw below, so this one-in-a-thousand roll
            // is its only route at spawn.
            if (f_19796_.m_188503_(SECOND_SUN_ONE_IN) == 0) {
                spellKey = SECOND_SUN_KEY;
            } else {
                var options = MageSpellPool.ALL_KEYS.stream()
                    .filter(k -> !k.equals(SECOND_SUN_KEY)).toList();
                spellKey = options.get(f_19796_.m_188503_(options.size()));
            }
        }
        return result;
    }

    // ---- Cast AI ----

    /**
     * While a live target exists, keeps facing it and attempts a cast every
     * {@value #ATTEMPT_INTERVAL_TICKS} ticks.
     */
    private class CastRandomSpellGoal extends Goal {

        private static final int ATTEMPT_INTERVAL_TICKS = 10;
        private int ticksUntilNextAttempt = 0;

        CastRandomSpellGoal() {
            // Claims only the look flag, so movement goals such as strolling can run alongside it.
            this.m_7021_(EnumSet.of(Goal.Flag.LOOK));
        }

        @Override
        public boolean m_8036_() {
            LivingEntity target = MageEntity.this.m_5448_();
            // The goal stops as soon as the target is gone or no longer live.
            return target != null && target.m_6084_();
        }

        @Override
        public void m_8037_() {
            LivingEntity target = MageEntity.this.m_5448_();
            if (target == null) return;

            // Facing is updated every tick, not only on attempt ticks, so the mage stays turned
            // toward the target between casts.
            MageEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
            MageEntity.this.m_21391_(target, 30.0F, 30.0F);

            // Example: after an attempt the counter is 10. The next 10 ticks count it down to 0,
            // and the 11th tick attempts again. A fresh goal starts at 0 and attempts on its first
            // tick.
            if (ticksUntilNextAttempt > 0) {
                ticksUntilNextAttempt--;
                return;
            }
            ticksUntilNextAttempt = ATTEMPT_INTERVAL_TICKS;
            attemptCast(target);
        }
    }
}
