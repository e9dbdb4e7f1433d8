// Stand-in for Minecraft's LivingEntity: keeps health, attributes with modifiers (worn and held items' modifiers swapped in as equipment changes), effects (ticking down), equipment (saved as the game's HandItems and ArmorItems), item use (Forge's use start, tick and stop events, the item's use tick and release; a crossbow's use lasts until released) and absorption; on the side that moves it, a player travels by its input or steered by a controlling player, any other each tick as the game's travel (its walking input added to its motion, plain move, gravity or Levitation, the air's drag and the block's friction); hurt fires Forge's attack, shield-block, hurt, damage and death events (a shield in use blocks hits from in front), death rolls the loot table and drops equipment through LivingDropsEvent and experience orbs through LivingExperienceDropEvent, finishing an item use fires the use-finish event; no animation or sound.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.MobEffectEvent;

public abstract class LivingEntity extends Entity {
    protected static final EntityDataAccessor<Float> f_20961_ = SynchedEntityData.m_135353_(LivingEntity.class, EntityDataSerializers.f_135029_);
    private final AttributeMap attributes;
    private final Map<MobEffect, MobEffectInstance> activeEffects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float absorption;
    public float f_20883_, f_20884_, f_20885_, f_20886_;
    public float f_20900_, f_20901_, f_20902_;
    protected boolean f_20899_;
    public int f_20916_, f_20917_ = 10, f_20919_;
    protected int f_20938_;
    protected boolean f_20890_;
    @Nullable protected Player f_20888_;
    protected int f_20889_;
    protected ItemStack f_20935_ = ItemStack.f_41583_;
    protected int useItemRemaining;
    @Nullable private InteractionHand usedHand;
    @Nullable private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp;
    private float attackAnim;
    protected int f_20922_;
    protected net.minecraft.world.entity.ai.Brain<?> f_20939_;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.attributes = new AttributeMap(DefaultAttributes.m_22297_(type));
        this.f_20939_ = m_8075_(new com.mojang.serialization.Dynamic<>(net.minecraft.nbt.NbtOps.INSTANCE));
        this.f_19804_.m_135381_(f_20961_, (float) m_21233_());
        this.f_20883_ = this.f_20885_ = (float) (Math.random() * 360.0);
    }

    @Override protected void m_8097_() {
        this.f_19804_.m_135372_(f_20961_, 1.0F);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return new AttributeSupplier.Builder().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22278_).m_22266_(Attributes.f_22279_)
                .m_22266_(Attributes.f_22284_).m_22266_(Attributes.f_22285_);
    }

    // ---- attributes and health ----
    public AttributeMap m_21204_() { return attributes; }
    @Nullable public AttributeInstance m_21051_(Attribute attribute) { return attributes.m_22146_(attribute); }
    public double m_21133_(Attribute attribute) {
        AttributeInstance inst = m_21051_(attribute);
        if (inst == null) throw new IllegalArgumentException("Can't find attribute " + attribute.m_22087_());
        return inst.m_22135_();
    }
    public float m_21223_() { return f_19804_.m_135370_(f_20961_); }
    public void m_21153_(float health) { f_19804_.m_135381_(f_20961_, Math.max(0.0F, Math.min(health, m_21233_()))); }
    public final float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public final float getMaxHealth() { return m_21233_(); }
    public void m_5634_(float amount) {
        LivingHealEvent event = new LivingHealEvent(this, amount);
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        amount = event.getAmount();
        float health = m_21223_();
        if (health > 0.0F && amount > 0.0F) m_21153_(health + amount);
    }
    public boolean m_21224_() { return m_21223_() <= 0.0F; }
    @Override public boolean m_6084_() { return !m_213877_() && m_21223_() > 0.0F; }
    public float m_6103_() { return absorption; }
    public void m_7911_(float amount) { absorption = Math.max(0.0F, amount); }
    public int m_21230_() { return (int) Math.floor(m_21133_(Attributes.f_22284_)); }
    public MobType m_6336_() { return MobType.f_21640_; }
    public boolean m_21222_() { return m_6336_() == MobType.f_21641_; }
    public boolean m_5803_() { return false; }
    public boolean m_6147_() { return false; }
    public boolean m_21255_() { return m_20291_(7); }
    protected void m_21155_(int flag, boolean value) { livingFlags = (byte) (value ? livingFlags | flag : livingFlags & ~flag); }
    private byte livingFlags;
    public boolean m_213824_() { return false; }
    protected net.minecraft.world.entity.ai.Brain.Provider<?> m_5490_() { return net.minecraft.world.entity.ai.Brain.m_21923_(java.util.List.of(), java.util.List.of()); }
    protected net.minecraft.world.entity.ai.Brain<?> m_8075_(com.mojang.serialization.Dynamic<?> data) { return m_5490_().m_22073_(data); }
    public net.minecraft.world.entity.ai.Brain<?> m_6274_() { return f_20939_; }
    public boolean m_6162_() { return false; }
    @Override public boolean m_6087_() { return !m_213877_(); }
    @Override public boolean m_6094_() { return m_6084_() && !m_5833_() && !m_6147_(); }
    /** Line of sight: no ray casts through terrain, so any entity in the same level is seen. */
    public boolean m_142582_(Entity other) { return other.m_9236_() == m_9236_(); }
    protected void m_6677_(DamageSource source) {}
    protected boolean m_6125_() { return !m_6162_(); }
    public boolean m_6149_() { return !m_6162_(); }
    protected void m_6138_() {}
    protected void m_6088_() {}
    protected void m_6153_() { if (++f_20919_ >= 20 && !m_213877_()) m_142687_(RemovalReason.KILLED); }
    public AttributeInstance getAttribute(Attribute attribute) { return m_21051_(attribute); }
    public double getAttributeValue(Attribute attribute) { return m_21133_(attribute); }
    public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) { return m_147207_(effect, source); }
    public void broadcastBreakEvent(EquipmentSlot slot) { m_21166_(slot); }
    public void broadcastBreakEvent(InteractionHand hand) { m_21190_(hand); }
    public void m_6674_(InteractionHand hand) { attackAnim = 1.0F; }
    public boolean hurt(DamageSource source, float amount) { return m_6469_(source, amount); }
    public float m_21324_(float partial) { return attackAnim; }

    // ---- effects ----
    public Collection<MobEffectInstance> m_21220_() { return activeEffects.values(); }
    public boolean m_21023_(MobEffect effect) { return activeEffects.containsKey(effect); }
    @Nullable public MobEffectInstance m_21124_(MobEffect effect) { return activeEffects.get(effect); }
    public boolean m_7292_(MobEffectInstance effect) { return m_147207_(effect, null); }
    public boolean m_7301_(MobEffectInstance effect) { return true; }
    public boolean m_147207_(MobEffectInstance effect, @Nullable Entity source) {
        MobEffectEvent.Applicable applicable = new MobEffectEvent.Applicable(this, effect);
        MinecraftForge.EVENT_BUS.post(applicable);
        if (applicable.getResult() == net.minecraftforge.eventbus.api.Event.Result.DENY) return false;
        if (applicable.getResult() == net.minecraftforge.eventbus.api.Event.Result.DEFAULT && !m_7301_(effect)) return false;
        MobEffectInstance old = activeEffects.get(effect.m_19544_());
        MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Added(this, old, effect, source));
        if (old == null) {
            activeEffects.put(effect.m_19544_(), effect);
            effect.m_19544_().m_6386_(this, attributes, effect.m_19564_());
            return true;
        }
        if (old.m_19558_(effect)) {
            old.m_19544_().m_6385_(this, attributes, old.m_19564_());
            old.m_19544_().m_6386_(this, attributes, old.m_19564_());
            return true;
        }
        return false;
    }
    public boolean m_21195_(MobEffect effect) {
        if (MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Remove(this, effect))) return false;
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed == null) return false;
        effect.m_6385_(this, attributes, removed.m_19564_());
        return true;
    }
    public boolean m_21219_() {
        boolean any = false;
        for (MobEffect effect : List.copyOf(activeEffects.keySet())) any |= m_21195_(effect);
        return any;
    }
    protected void m_21217_() {
        List<MobEffectInstance> expired = new ArrayList<>();
        for (MobEffectInstance inst : List.copyOf(activeEffects.values())) {
            if (!inst.m_19552_(this, () -> {})) expired.add(inst);
        }
        for (MobEffectInstance inst : expired) {
            if (activeEffects.get(inst.m_19544_()) != inst) continue;
            MinecraftForge.EVENT_BUS.post(new MobEffectEvent.Expired(this, inst));
            activeEffects.remove(inst.m_19544_());
            inst.m_19544_().m_6385_(this, attributes, inst.m_19564_());
        }
    }

    // ---- equipment and items in use ----
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public ItemStack getMainHandItem() { return m_21205_(); }
    public ItemStack m_21120_(InteractionHand hand) { return m_6844_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return m_21120_(hand); }
    public void m_21008_(InteractionHand hand, ItemStack stack) { m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    public boolean m_21093_(Predicate<ItemStack> test) { return test.test(m_21205_()) || test.test(m_21206_()); }
    public Iterable<ItemStack> m_6168_() { return List.of(m_6844_(EquipmentSlot.FEET), m_6844_(EquipmentSlot.LEGS), m_6844_(EquipmentSlot.CHEST), m_6844_(EquipmentSlot.HEAD)); }
    public Iterable<ItemStack> m_6167_() { return List.of(m_21205_(), m_21206_()); }
    public HumanoidArm m_5737_() { return HumanoidArm.RIGHT; }
    public void m_21190_(InteractionHand hand) {}
    public void m_21166_(EquipmentSlot slot) {}
    public ItemStack m_21211_() { return f_20935_; }
    public boolean m_6117_() { return !f_20935_.m_41619_(); }
    @Nullable public InteractionHand m_7655_() { return usedHand; }
    @Nullable public InteractionHand getUsedItemHand() { return m_7655_(); }
    public int m_21212_() { return useItemRemaining; }
    public int m_21252_() { return m_6117_() ? f_20935_.m_41779_() - useItemRemaining : 0; }
    public void m_6672_(InteractionHand hand) {
        ItemStack stack = m_21120_(hand);
        if (stack.m_41619_() || m_6117_()) return;
        var start = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Start(this, stack, stack.m_41779_());
        if (MinecraftForge.EVENT_BUS.post(start) || start.getDuration() <= 0) return;
        f_20935_ = stack;
        usedHand = hand;
        useItemRemaining = start.getDuration();
    }
    /** Releasing a held use: Forge's Stop event (cancelable), then the item's releaseUsing. */
    public void m_5810_() {
        if (!f_20935_.m_41619_() && !MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Stop(this, f_20935_, m_21212_())))
            f_20935_.m_41674_(m_9236_(), this, m_21212_());
        m_21253_();
    }
    public void m_21253_() { f_20935_ = ItemStack.f_41583_; useItemRemaining = 0; usedHand = null; }
    public boolean m_21254_() { return m_6117_() && f_20935_.canPerformAction(net.minecraftforge.common.ToolActions.SHIELD_BLOCK); }
    protected void m_6728_(LivingEntity attacker) {}
    protected void m_6727_(LivingEntity attacker) {}
    protected void m_7909_(float damage) {}
    /** Worn armour takes the blow's wear: none here; players' armour does (Player). */
    protected void hurtArmor(DamageSource source, float amount) {}

    // ---- combat ----
    @Nullable public LivingEntity m_21188_() { return lastHurtByMob; }
    public int m_21213_() { return lastHurtByMobTimestamp; }
    public void m_6703_(@Nullable LivingEntity mob) { lastHurtByMob = mob; lastHurtByMobTimestamp = f_19797_; }
    /** The base tick forgets the last attacker once it is no longer alive or more than 100 ticks after its hit. */
    @Override public void m_6075_() {
        super.m_6075_();
        if (lastHurtByMob != null && (!lastHurtByMob.m_6084_() || f_19797_ - lastHurtByMobTimestamp > 100)) m_6703_(null);
    }
    @Nullable public LivingEntity m_21214_() { return lastHurtMob; }
    public int m_21215_() { return lastHurtMobTimestamp; }
    public void m_21335_(Entity target) { lastHurtMob = target instanceof LivingEntity l ? l : null; lastHurtMobTimestamp = f_19797_; }
    public void m_6598_(@Nullable Player player) { f_20888_ = player; f_20889_ = f_19797_; }
    @Nullable public LivingEntity m_21232_() {
        if (f_20888_ != null) return f_20888_;
        return lastHurtByMob;
    }
    public boolean m_6779_(LivingEntity target) { return target.m_6084_() && !(target instanceof Player p && p.m_150110_().f_35934_); }
    public boolean m_7327_(Entity target) { m_21335_(target); return false; }
    public void m_147240_(double strength, double x, double z) {
        strength *= 1.0 - m_21133_(Attributes.f_22278_);
        if (strength <= 0.0) return;
        f_19812_ = hasImpulse = true;
        Vec3 motion = m_20184_();
        Vec3 push = new Vec3(x, 0.0, z).m_82541_().m_82490_(strength);
        m_20334_(motion.f_82479_ / 2.0 - push.f_82479_, m_20096_() ? Math.min(0.4, motion.f_82480_ / 2.0 + strength) : motion.f_82480_, motion.f_82481_ / 2.0 - push.f_82481_);
    }

    /** The game's order: attack event, invulnerability, hurt event, armour and resistance, absorption, damage event, health; death event when it drops to 0. */
    @Override public boolean m_6469_(DamageSource source, float amount) {
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        if (m_6673_(source) || m_9236_().f_46443_ || m_21224_()) return false;
        if (m_21023_(MobEffects.f_19607_) && source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268468_)) return false;
        boolean blocked = false;
        if (amount > 0.0F && m_21275_(source)) {
            net.minecraftforge.event.entity.living.ShieldBlockEvent block = new net.minecraftforge.event.entity.living.ShieldBlockEvent(this, source, amount);
            if (!MinecraftForge.EVENT_BUS.post(block)) {
                if (block.shieldTakesDamage()) m_7909_(amount);
                amount -= block.getBlockedDamage();
                if (!source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268524_) && source.m_7640_() instanceof LivingEntity direct) m_6728_(direct);
                blocked = amount <= 0.0F;
            }
        }
        if (f_19802_ > 10 && amount <= lastHurt) return false;
        float previous = f_19802_ > 10 ? lastHurt : 0.0F;
        lastHurt = amount;
        f_19802_ = 20;
        f_20916_ = f_20917_;
        m_6475_(source, amount - previous);
        Entity attacker = source.m_7639_();
        if (attacker instanceof LivingEntity living) m_6703_(living);
        if (attacker instanceof Player player) m_6598_(player);
        if (attacker != null && source.m_7640_() == attacker) m_147240_(0.4, attacker.m_20185_() - m_20185_(), attacker.m_20189_() - m_20189_());
        if (m_21224_()) m_6667_(source);
        return !blocked;
    }
    private float lastHurt;

    /** A shield in use blocks a source coming from in front of the entity. */
    public boolean m_21275_(DamageSource source) {
        Vec3 from = source.m_7270_();
        if (!m_21254_() || from == null) return false;
        Vec3 to = from.m_82505_(m_20182_());
        return new Vec3(to.f_82479_, 0.0, to.f_82481_).m_82541_().m_82526_(m_20252_(1.0F)) < 0.0;
    }

    protected void m_6475_(DamageSource source, float amount) {
        if (m_6673_(source)) return;
        LivingHurtEvent hurt = new LivingHurtEvent(this, source, amount);
        if (MinecraftForge.EVENT_BUS.post(hurt)) return;
        amount = hurt.getAmount();
        if (amount <= 0.0F) return;
        amount = m_21161_(source, amount);
        amount = m_6515_(source, amount);
        float afterAbsorb = Math.max(amount - m_6103_(), 0.0F);
        m_7911_(m_6103_() - (amount - afterAbsorb));
        LivingDamageEvent damage = new LivingDamageEvent(this, source, afterAbsorb);
        if (MinecraftForge.EVENT_BUS.post(damage)) return;
        afterAbsorb = damage.getAmount();
        if (afterAbsorb != 0.0F) m_21153_(m_21223_() - afterAbsorb);
    }

    /** Armour wears and absorbs the hit unless its type bypasses armour. */
    protected float m_21161_(DamageSource source, float amount) {
        if (source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268490_)) return amount;
        hurtArmor(source, amount);
        return CombatRules.m_19272_(amount, m_21230_(), (float) m_21133_(Attributes.f_22285_));
    }

    /** Resistance, then the armour's enchantment protection against this source. */
    protected float m_6515_(DamageSource source, float amount) {
        MobEffectInstance resistance = m_21124_(MobEffects.f_19606_);
        if (resistance != null) amount = Math.max(amount * (25 - (resistance.m_19564_() + 1) * 5) / 25.0F, 0.0F);
        if (amount <= 0.0F) return 0.0F;
        int protection = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44856_(m_6168_(), source);
        return protection > 0 ? CombatRules.m_19269_(amount, protection) : amount;
    }

    public void m_6667_(DamageSource source) {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this, source))) return;
        if (m_213877_() || f_20890_) return;
        f_20890_ = true;
        if (!m_9236_().f_46443_) m_6668_(source);
        m_20124_(Pose.DYING);
    }
    /** Death drops: the loot table and the entity's own extra drops (when it drops loot and doMobLoot is on), then its equipment, captured and passed through Forge's LivingDropsEvent. */
    protected void m_6668_(DamageSource source) {
        captureDrops(new ArrayList<>());
        if (m_6125_() && m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46135_)) {
            m_7625_(source, f_20889_ > 0);
            m_7472_(source, 0, f_20889_ > 0);
        }
        m_5907_();
        m_21226_();
        Collection<net.minecraft.world.entity.item.ItemEntity> drops = captureDrops(null);
        if (!net.minecraftforge.common.ForgeHooks.onLivingDrops(this, source, drops, 0, f_20889_ > 0)) drops.forEach(m_9236_()::m_7967_);
    }
    /** Rolls the entity's loot table (through the global loot modifiers) and drops what comes out. */
    protected void m_7625_(DamageSource source, boolean recentlyHit) {
        if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        net.minecraft.world.level.storage.loot.LootTable table = level.m_7654_().m_278653_().m_278676_(m_5743_());
        net.minecraft.world.level.storage.loot.LootParams.Builder params = new net.minecraft.world.level.storage.loot.LootParams.Builder(level)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81455_, this)
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81460_, m_20182_())
                .m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81457_, source)
                .m_287289_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81458_, source.m_7639_())
                .m_287289_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81459_, source.m_7640_());
        if (recentlyHit && f_20888_ != null) params.m_287286_(net.minecraft.world.level.storage.loot.parameters.LootContextParams.f_81456_, f_20888_).m_287239_(f_20888_.m_36336_());
        table.m_287195_(params.m_287235_(net.minecraft.world.level.storage.loot.parameters.LootContextParamSets.f_81415_)).forEach(this::m_19983_);
    }
    protected void m_7472_(DamageSource source, int looting, boolean recentlyHit) {}
    /** Experience on death: the reward, when a player hit it (or it always drops), passed through Forge's LivingExperienceDropEvent and dropped as orbs. */
    protected void m_21226_() {
        if (!(m_9236_() instanceof net.minecraft.server.level.ServerLevel level)) return;
        if (!m_6124_() && !(f_20889_ > 0 && m_6149_() && level.m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46135_))) return;
        var event = new net.minecraftforge.event.entity.living.LivingExperienceDropEvent(this, f_20888_, m_213860_());
        if (MinecraftForge.EVENT_BUS.post(event)) return;
        ExperienceOrb.m_147082_(level, m_20182_(), event.getDroppedExperience());
    }
    protected boolean m_6124_() { return false; }
    protected void m_5907_() {}
    public ResourceLocation m_5743_() { return m_7582_(); }
    protected ResourceLocation m_7582_() { return m_6095_().m_20677_(); }
    public int m_213860_() { return 0; }
    @Nullable protected SoundEvent m_7975_(DamageSource source) { return null; }
    @Nullable protected SoundEvent m_5592_() { return null; }
    protected float m_6121_() { return 1.0F; }
    public float m_6100_() { return 1.0F; }
    @Override public void m_6074_() { m_6469_(m_269291_().m_287172_(), Float.MAX_VALUE); }

    // ---- movement ----
    @Override public float m_6080_() { return f_20885_; }
    @Override public void m_5616_(float rot) { f_20885_ = rot; }
    @Override public void m_5618_(float rot) { f_20883_ = rot; }
    /** The game's travel: a player adds its input, moves plainly by its motion and slows by the air's drag. Any other adds its walking input (turned by its facing) to its motion, a flyer or one a player steers so much that on its own it keeps that speed, one with gravity on the ground 0.98 of it times its own size and 0.216 over the friction cubed (so on stone it walks about 2.16 times its speed squared a tick), off the ground only 0.02 of it, moves plainly by the motion, falls 0.08 a tick unless it has no gravity (Levitation lifts it instead), then slows by the air's drag, times the block's friction when it set out on the ground; one with no gravity slows so up and down as well. */
    public void m_7023_(Vec3 input) {
        if (this instanceof Player) {
            m_19920_((float) m_21133_(Attributes.f_22279_) * 0.1F, input);
            m_6478_(MoverType.SELF, m_20184_());
            m_20256_(m_20184_().m_82490_(0.91));
            return;
        }
        MobEffectInstance levitation = m_21124_(MobEffects.f_19620_);
        double friction = groundFriction(), drag = friction * 0.91, dragY = m_20068_() && levitation == null ? drag : 0.98;
        double walk = m_20068_() || m_6688_() instanceof Player ? 1.0 - drag : m_20096_() ? 0.98 * input.m_82553_() * 0.216 / (friction * friction * friction) : 0.02;
        double sin = Math.sin(m_146908_() * Math.PI / 180.0), cos = Math.cos(m_146908_() * Math.PI / 180.0);
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_ + (input.f_82479_ * cos - input.f_82481_ * sin) * walk, v.f_82480_ + input.f_82480_ * (1.0 - dragY), v.f_82481_ + (input.f_82481_ * cos + input.f_82479_ * sin) * walk);
        m_6478_(MoverType.SELF, m_20184_());
        v = m_20184_();
        double y = v.f_82480_;
        if (levitation != null) y += (0.05 * (levitation.m_19564_() + 1) - y) * 0.2;
        else if (!m_20068_()) y -= 0.08;
        m_20334_(v.f_82479_ * drag, y * dragY, v.f_82481_ * drag);
    }
    public void m_267651_(boolean flying) {}
    public void m_6862_(boolean jumping) { f_20899_ = jumping; }
    public void m_21570_(float xxa) { f_20900_ = xxa; }
    public void m_21567_(float yya) { f_20901_ = yya; }
    public void m_21564_(float zza) { f_20902_ = zza; }
    /** Picking up an item or orb: the animation is not rebuilt. */
    public void m_7938_(Entity taken, int count) {}
    public Vec3 m_20994_(double gravity, boolean falling, Vec3 motion) { return motion; }
    public final void setHealth(float health) { m_21153_(health); }
    public boolean isFallFlying() { return m_21255_(); }
    public ItemStack m_6298_(ItemStack weapon) { return ItemStack.f_41583_; }
    /** Eats: the food's effects with their chances, then one item used up. */
    public ItemStack m_5584_(Level level, ItemStack food) {
        if (food.m_41614_()) {
            net.minecraft.world.food.FoodProperties props = food.getFoodProperties(this);
            if (props != null) for (com.mojang.datafixers.util.Pair<MobEffectInstance, Float> p : props.m_38749_())
                if (!level.f_46443_ && p.getFirst() != null && m_217043_().m_188501_() < p.getSecond()) m_7292_(new MobEffectInstance(p.getFirst()));
            food.m_41774_(1);
        }
        return food;
    }
    @Nullable public MobEffectInstance m_6234_(MobEffect effect) { return activeEffects.remove(effect); }
    /** Takes copies of another entity's effects in place of its own, with no events: a client entity's, as the game's effect packets keep them. */
    public void copyEffects(LivingEntity from) {
        activeEffects.clear();
        for (MobEffectInstance e : from.activeEffects.values()) activeEffects.put(e.m_19544_(), new MobEffectInstance(e));
    }
    public boolean curePotionEffects(ItemStack curativeItem) { return m_21219_(); }
    public Fallsounds m_196493_() { return new Fallsounds(null, null); }
    public record Fallsounds(SoundEvent f_196626_, SoundEvent f_196627_) {}
    public boolean m_20984_(double x, double y, double z, boolean particles) { m_6021_(x, y, z); return true; }

    /** One tick: base tick, effects, hurt and death timers, movement from input. */
    @Override public void m_8119_() {
        if (MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingEvent.LivingTickEvent(this))) return;
        super.m_8119_();
        f_20884_ = f_20883_;
        f_20886_ = f_20885_;
        if (f_20916_ > 0) f_20916_--;
        if (f_19802_ > 0) f_19802_--;
        if (m_21224_()) m_6153_();
        if (!m_9236_().f_46443_) m_21217_();
        if (!m_9236_().f_46443_) detectEquipmentUpdates();
        if (m_6117_()) {
            var tick = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Tick(this, f_20935_, useItemRemaining);
            if (MinecraftForge.EVENT_BUS.post(tick)) m_21253_();
            else if ((useItemRemaining = tick.getDuration()) > 0) f_20935_.m_41731_(m_9236_(), this, useItemRemaining);
        }
        if (m_6117_() && --useItemRemaining <= 0 && !f_20935_.m_41720_().useOnRelease(f_20935_)) {
            ItemStack used = f_20935_.m_41777_();
            var finish = new net.minecraftforge.event.entity.living.LivingEntityUseItemEvent.Finish(this, used, 0, f_20935_.m_41671_(m_9236_(), this));
            MinecraftForge.EVENT_BUS.post(finish);
            ItemStack result = finish.getResultStack();
            if (usedHand != null && result != f_20935_) m_21008_(usedHand, result);
            m_21253_();
        }
        m_8107_();
    }
    /** As the game's living tick: each slot whose stack changed since the last tick swaps the old stack's attribute modifiers for the new one's. */
    private void detectEquipmentUpdates() {
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.f_41583_);
            ItemStack now = m_6844_(slot);
            if (ItemStack.m_41728_(now, last)) continue;
            if (!last.m_41619_()) attributes.m_22161_(last.m_41638_(slot));
            if (!now.m_41619_()) attributes.m_22178_(now.m_41638_(slot));
            lastEquipment.put(slot, now.m_41777_());
        }
    }
    private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
    /** Travels on the side that moves it (m_6109_): a player by its input, or steered by a controlling player; any other each tick, parts of its motion under 0.003 stopping first. */
    public void m_8107_() {
        if (!m_6109_()) return;
        if (!(this instanceof Player)) stopSmallMotion();
        if (!(this instanceof Player) || f_20900_ != 0.0F || f_20901_ != 0.0F || f_20902_ != 0.0F || m_6688_() instanceof Player)
            m_7023_(new Vec3(f_20900_, f_20901_, f_20902_));
    }
    /** Parts of the motion under 0.003 stop, as each tick's move begins. */
    protected void stopSmallMotion() {
        Vec3 m = m_20184_();
        m_20334_(Math.abs(m.f_82479_) < 0.003 ? 0.0 : m.f_82479_, Math.abs(m.f_82480_) < 0.003 ? 0.0 : m.f_82480_, Math.abs(m.f_82481_) < 0.003 ? 0.0 : m.f_82481_);
    }

    // ---- NBT ----
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128350_("Health", m_21223_());
        tag.m_128350_("AbsorptionAmount", m_6103_());
        tag.m_128376_("HurtTime", (short) f_20916_);
        tag.m_128376_("DeathTime", (short) f_20919_);
        tag.m_128365_("Attributes", attributes.m_22180_());
        if (!activeEffects.isEmpty()) {
            ListTag list = new ListTag();
            for (MobEffectInstance inst : activeEffects.values()) list.add(inst.m_19555_(new CompoundTag()));
            tag.m_128365_("ActiveEffects", list);
        }
        tag.m_128365_("HandItems", equipmentList(HAND_SLOTS));
        tag.m_128365_("ArmorItems", equipmentList(ARMOR_SLOTS));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        m_7911_(tag.m_128457_("AbsorptionAmount"));
        if (tag.m_128425_("Attributes", 9)) attributes.m_22168_(tag.m_128437_("Attributes", 10));
        if (tag.m_128425_("ActiveEffects", 9)) {
            activeEffects.clear();
            ListTag list = tag.m_128437_("ActiveEffects", 10);
            for (int i = 0; i < list.size(); i++) {
                MobEffectInstance inst = MobEffectInstance.m_19560_(list.m_128728_(i));
                if (inst != null) activeEffects.put(inst.m_19544_(), inst);
            }
        }
        if (tag.m_128425_("Health", 99)) m_21153_(tag.m_128457_("Health"));
        f_20916_ = tag.m_128448_("HurtTime");
        f_20919_ = tag.m_128448_("DeathTime");
        for (String key : new String[] {"HandItems", "ArmorItems"}) {
            if (!tag.m_128425_(key, 9)) continue;
            ListTag items = tag.m_128437_(key, 10);
            EquipmentSlot[] slots = key.equals("HandItems") ? HAND_SLOTS : ARMOR_SLOTS;
            for (int i = 0; i < items.size() && i < slots.length; i++) m_8061_(slots[i], ItemStack.m_41712_(items.m_128728_(i)));
        }
    }

    /** The game's order of the HandItems (main, off hand) and ArmorItems (feet to head) lists; an empty slot is an empty compound. */
    private static final EquipmentSlot[] HAND_SLOTS = {EquipmentSlot.MAINHAND, EquipmentSlot.OFFHAND}, ARMOR_SLOTS = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD};
    private ListTag equipmentList(EquipmentSlot[] slots) {
        ListTag items = new ListTag();
        for (EquipmentSlot slot : slots) {
            CompoundTag t = new CompoundTag();
            if (!m_6844_(slot).m_41619_()) m_6844_(slot).m_41739_(t);
            items.add(t);
        }
        return items;
    }
}
