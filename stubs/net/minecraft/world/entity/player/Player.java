// Stand-in for Minecraft's Player: keeps profile, Forge's block and entity reach attributes (4.5, 3.0), inventory (equipment lives in it), abilities (invulnerable ones take only damage that bypasses invulnerability), food (eating feeds it; attacking, taking damage and mining tire it, its tick runs on the server), experience, score, cooldowns and ender chest; death drops the inventory unless keepInventory, shields in use wear from blocked blows, worn armour from the blows it takes; the shift key crouches (and gets a rider off, on the server); right-clicking an entity and tossing the held item (Q) as the game does; its tick fires Forge's player tick events, ticks the inventory (each stack's inventory tick) and touches nearby items and orbs; waking fires PlayerWakeUpEvent, ammo lookup LivingGetProjectileEvent, dig speed PlayerEvent.BreakSpeed; messages are no-ops here and shown by ServerPlayer.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import com.mojang.datafixers.util.Either;
import java.util.Optional;
import java.util.OptionalInt;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Unit;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.warden.WardenSpawnTracker;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.item.ItemCooldowns;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Player extends LivingEntity {
    public static final String PERSISTED_NBT_TAG = "PlayerPersisted";
    private final GameProfile gameProfile;
    private final Inventory f_36093_ = new Inventory(this);
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private final ItemCooldowns cooldowns = new ItemCooldowns();
    private final PlayerEnderChestContainer enderChest = new PlayerEnderChestContainer();
    private final WardenSpawnTracker wardenSpawnTracker = new WardenSpawnTracker(0, 0, 0);
    public InventoryMenu f_36095_;
    public AbstractContainerMenu f_36096_;
    public int f_36078_, f_36079_;
    public float f_36080_;
    public int f_36101_;
    @Nullable public FishingHook f_36083_;
    private int score, enchantmentSeed;
    private int sleepCounter;

    public Player(Level level, BlockPos pos, float yRot, GameProfile profile) {
        super(EntityType.f_20532_, level);
        this.gameProfile = profile;
        this.m_20084_(profile.getId());
        this.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5, yRot, 0.0F);
        this.enchantmentSeed = m_217043_().m_188502_();
        this.f_36095_ = new InventoryMenu(f_36093_, !level.f_46443_, this);
        this.f_36096_ = f_36095_;
    }

    public static AttributeSupplier.Builder m_36340_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22281_, 1.0).m_22268_(Attributes.f_22279_, 0.1).m_22266_(Attributes.f_22283_).m_22266_(Attributes.f_22286_)
                .m_22266_(net.minecraftforge.common.ForgeMod.BLOCK_REACH.get()).m_22266_(net.minecraftforge.common.ForgeMod.ENTITY_REACH.get());
    }

    public abstract boolean m_5833_();
    public abstract boolean m_7500_();
    public boolean isCreative() { return m_7500_(); }
    public boolean isSpectator() { return m_5833_(); }
    public boolean m_7578_() { return false; }

    public GameProfile m_36316_() { return gameProfile; }
    public GameProfile getGameProfile() { return m_36316_(); }
    @Override public Component m_7755_() { return Component.m_237113_(gameProfile.getName()); }
    public Inventory m_150109_() { return f_36093_; }
    public Inventory getInventory() { return m_150109_(); }
    public Abilities m_150110_() { return abilities; }
    public Abilities getAbilities() { return m_150110_(); }
    public FoodData m_36324_() { return foodData; }
    /** What the player does tires it: the exhaustion goes to its food, on the server and unless invulnerable. */
    public void causeFoodExhaustion(float amount) { if (!abilities.f_35934_ && !m_9236_().f_46443_) foodData.addExhaustion(amount); }
    /** The game's: a player whose abilities say invulnerable (creative, spectator) is not hurt, after Forge's attack event, unless the damage type is in #minecraft:bypasses_invulnerability (the kill command's, the void's). */
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (!abilities.f_35934_ || source.m_269533_(net.minecraft.tags.DamageTypeTags.f_268738_)) return super.m_6469_(source, amount);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.living.LivingAttackEvent(this, source, amount));
        return false;
    }
    /** A blow that takes health tires the player by its damage type's exhaustion. */
    @Override protected void m_6475_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        float health = m_21223_();
        super.m_6475_(source, amount);
        if (m_21223_() != health) causeFoodExhaustion(source.m_269150_().m_203334_().exhaustion());
    }
    @Override public ItemStack m_5584_(Level level, ItemStack food) {
        net.minecraft.world.food.FoodProperties props = food.m_41614_() ? food.getFoodProperties(this) : null;
        if (props != null) foodData.m_38707_(props.m_38744_(), props.m_38745_());
        return super.m_5584_(level, food);
    }
    public ItemCooldowns m_36335_() { return cooldowns; }
    public ItemCooldowns getCooldowns() { return m_36335_(); }
    public PlayerEnderChestContainer m_36327_() { return enderChest; }
    public Optional<WardenSpawnTracker> m_245217_() { return Optional.of(wardenSpawnTracker); }
    public float m_36336_() { return (float) m_21133_(Attributes.f_22286_); }
    public int m_36322_() { return enchantmentSeed; }
    public int m_36344_() { return score; }
    public void m_36397_(int score) { this.score = score; }
    public void m_36401_(int amount) { score += amount; }
    public boolean m_36341_() { return m_6144_(); }
    public boolean m_36391_(boolean canAlwaysEat) { return abilities.f_35934_ || canAlwaysEat || foodData.m_38721_(); }
    @Override public boolean m_6047_() { return m_20089_() == Pose.CROUCHING; }
    public boolean m_36317_() { return m_5803_() && sleepCounter >= 100; }
    public void m_6885_() {}
    public void m_36321_() { m_20115_(7, false); }
    public void m_204079_(int ticks) {}

    // ---- statistics: counted by ServerPlayer ----
    public void m_6278_(net.minecraft.stats.Stat<?> stat, int amount) {}
    public void m_7166_(net.minecraft.stats.Stat<?> stat) {}
    public void m_36246_(net.minecraft.stats.Stat<?> stat) { m_6278_(stat, 1); }
    public void awardStat(net.minecraft.stats.Stat<?> stat) { m_36246_(stat); }
    public void m_36220_(net.minecraft.resources.ResourceLocation stat) { m_36222_(stat, 1); }
    public void m_36222_(net.minecraft.resources.ResourceLocation stat, int amount) { m_6278_(net.minecraft.stats.Stats.f_12988_.m_12902_(stat), amount); }

    /** The respawn spot for a bed or anchor position: the block above it when it is free; no bed checks. */
    public static Optional<net.minecraft.world.phys.Vec3> m_36130_(net.minecraft.server.level.ServerLevel level, BlockPos pos, float angle, boolean forced, boolean keepAnchor) {
        return Optional.of(net.minecraft.world.phys.Vec3.m_82539_(pos.m_7494_()));
    }

    /** A melee hit as the game's: Forge's AttackEntityEvent, attack damage scaled by the swing's strength, enchantment bonus, a critical through Forge's CriticalHitEvent (falling, not sprinting), knockback and fire aspect, then the enchantments' post-attack effects and the weapon's hurt-enemy; no sweep. */
    public void m_5706_(Entity target) {
        if (!net.minecraftforge.common.ForgeHooks.onPlayerAttackTarget(this, target)) return;
        if (!target.m_6097_() || target.m_7313_(this)) return;
        float damage = (float) m_21133_(Attributes.f_22281_);
        float bonus = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(m_21205_(), target instanceof LivingEntity living ? living.m_6336_() : net.minecraft.world.entity.MobType.f_21640_);
        float strength = m_36403_(0.5F);
        damage *= 0.2F + strength * strength * 0.8F;
        bonus *= strength;
        f_20922_ = 0;
        if (damage <= 0.0F && bonus <= 0.0F) return;
        boolean full = strength > 0.9F;
        int knockback = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44894_(this);
        boolean sprintHit = false;
        if (m_20142_() && full) { knockback++; sprintHit = true; }
        boolean crit = full && f_19789_ > 0.0F && !m_20096_() && !m_6147_() && !m_20069_() && !m_21023_(net.minecraft.world.effect.MobEffects.f_19610_) && !m_20159_() && target instanceof LivingEntity && !m_20142_();
        net.minecraftforge.event.entity.player.CriticalHitEvent critEvent = net.minecraftforge.common.ForgeHooks.getCriticalHit(this, target, crit, crit ? 1.5F : 1.0F);
        crit = critEvent != null;
        if (crit) damage *= critEvent.getDamageModifier();
        damage += bonus;
        int fireAspect = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44914_(this);
        boolean litNow = false;
        if (target instanceof LivingEntity && fireAspect > 0 && !target.m_6060_()) { litNow = true; target.m_20254_(1); }
        if (!target.m_6469_(m_269291_().m_269075_(this), damage)) {
            if (litNow) target.m_20095_();
            return;
        }
        if (knockback > 0) {
            double sin = Math.sin(m_146908_() * Math.PI / 180.0), cos = Math.cos(m_146908_() * Math.PI / 180.0);
            if (target instanceof LivingEntity living) living.m_147240_(knockback * 0.5F, sin, -cos);
            else target.m_5997_(-sin * knockback * 0.5F, 0.1, cos * knockback * 0.5F);
            m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            m_6858_(false);
        }
        m_21335_(target);
        if (target instanceof LivingEntity living) net.minecraft.world.item.enchantment.EnchantmentHelper.m_44823_(living, this);
        net.minecraft.world.item.enchantment.EnchantmentHelper.m_44896_(this, target);
        ItemStack weapon = m_21205_();
        if (!m_9236_().f_46443_ && !weapon.m_41619_() && target instanceof LivingEntity living) {
            weapon.m_41640_(living, this);
            if (weapon.m_41619_()) m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        }
        if (target instanceof LivingEntity && fireAspect > 0) target.m_20254_(fireAspect * 4);
        causeFoodExhaustion(0.1F);
    }

    /** Attack strength: how far the cooldown since the last swing has come, from 0 to 1. */
    public float m_36403_(float partial) { return Math.max(0.0F, Math.min(1.0F, (f_20922_ + partial) / attackStrengthDelay())); }
    private float attackStrengthDelay() { return (float) (20.0 / m_21133_(Attributes.f_22283_)); }
    /** Forge's reach: 3 blocks, 4.5 in creative (no reach attribute here). */
    public double getEntityReach() { return m_7500_() ? 4.5 : 3.0; }

    public void m_6330_(net.minecraft.sounds.SoundEvent sound, net.minecraft.sounds.SoundSource source, float volume, float pitch) {}
    public void closeContainer() { m_6915_(); }

    // ---- messages: shown to the player by ServerPlayer ----
    public void m_5661_(Component message, boolean actionBar) {}
    @Override public void m_213846_(Component message) {}

    // ---- menus ----
    public OptionalInt m_5893_(@Nullable MenuProvider provider) { return OptionalInt.empty(); }
    public void m_6915_() { f_36096_ = f_36095_; }

    // ---- sleeping: ServerPlayer checks the bed ----
    public Either<BedSleepingProblem, Unit> m_7720_(BlockPos bed) { m_20124_(Pose.SLEEPING); sleepCounter = 0; return Either.right(Unit.INSTANCE); }
    public void m_6145_(boolean wakeImmediately, boolean updateLevel) { net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.player.PlayerWakeUpEvent(this, wakeImmediately, updateLevel)); sleepCounter = wakeImmediately ? 0 : 100; m_20124_(Pose.STANDING); }
    @Override public boolean m_5803_() { return m_20089_() == Pose.SLEEPING; }

    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, TOO_FAR_AWAY, OBSTRUCTED, OTHER_PROBLEM, NOT_SAFE }

    // ---- experience ----
    public void m_6756_(int points) {
        m_36401_(points);
        f_36080_ += (float) points / m_36323_();
        f_36079_ = Math.max(0, Math.min(f_36079_ + points, Integer.MAX_VALUE));
        while (f_36080_ < 0.0F) {
            float f = f_36080_ * m_36323_();
            if (f_36078_ > 0) { m_6749_(-1); f_36080_ = 1.0F + f / m_36323_(); } else { m_6749_(-1); f_36080_ = 0.0F; }
        }
        while (f_36080_ >= 1.0F) {
            f_36080_ = (f_36080_ - 1.0F) * m_36323_();
            m_6749_(1);
            f_36080_ /= m_36323_();
        }
    }
    public void m_6749_(int levels) {
        f_36078_ += levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
    }
    public int m_36323_() { return f_36078_ >= 30 ? 112 + (f_36078_ - 30) * 9 : f_36078_ >= 15 ? 37 + (f_36078_ - 15) * 5 : 7 + f_36078_ * 2; }
    public void m_7408_(ItemStack stack, int levels) {
        f_36078_ -= levels;
        if (f_36078_ < 0) { f_36078_ = 0; f_36080_ = 0.0F; f_36079_ = 0; }
        enchantmentSeed = m_217043_().m_188502_();
    }

    /** Death experience: 7 points a level, at most 100, unless keepInventory or a spectator; a player always drops it. */
    @Override public int m_213860_() { return m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_) || m_5833_() ? 0 : Math.min(f_36078_ * 7, 100); }
    @Override protected boolean m_6124_() { return true; }

    // ---- equipment lives in the inventory ----
    @Override public ItemStack m_6844_(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> f_36093_.m_36056_();
            case OFFHAND -> f_36093_.f_35976_.get(0);
            default -> f_36093_.f_35975_.get(slot.m_20749_());
        };
    }
    @Override public void m_8061_(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> f_36093_.f_35974_.set(f_36093_.f_35977_, stack);
            case OFFHAND -> f_36093_.f_35976_.set(0, stack);
            default -> f_36093_.f_35975_.set(slot.m_20749_(), stack);
        }
    }
    @Nullable public ItemEntity m_36176_(ItemStack stack, boolean randomly) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        item.m_266426_(null);
        if (captureDrops() != null) captureDrops().add(item); else m_9236_().m_7967_(item);
        return item;
    }
    /** A thrown stack, as the Q key throws it: at eye height, flying along the look, not yet in the level. */
    @Nullable public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
        if (stack.m_41619_()) return null;
        ItemEntity item = new ItemEntity(m_9236_(), m_20185_(), m_20188_() - 0.3, m_20189_(), stack);
        item.m_32010_(40);
        if (includeThrowerName) item.m_32052_(m_20148_());
        item.m_20256_(m_20154_().m_82490_(0.3).m_82520_(0.0, 0.1, 0.0));
        return item;
    }
    /** Q: takes one item (or the whole stack) from the selected slot and tosses it through Forge's ItemTossEvent. */
    public boolean dropSelected(boolean all) {
        ItemStack held = f_36093_.m_36056_();
        if (held.m_41619_()) return false;
        return net.minecraftforge.common.ForgeHooks.onPlayerTossEvent(this, f_36093_.m_7407_(f_36093_.f_35977_, all ? held.m_41613_() : 1), true) != null;
    }
    /** Right-clicking an entity: Forge's EntityInteract, the entity's interact, then the held item's interactLivingEntity. */
    public net.minecraft.world.InteractionResult m_36157_(Entity entity, InteractionHand hand) {
        if (m_5833_()) return net.minecraft.world.InteractionResult.PASS;
        net.minecraft.world.InteractionResult cancel = net.minecraftforge.common.ForgeHooks.onInteractEntity(this, entity, hand);
        if (cancel != null) return cancel;
        ItemStack stack = m_21120_(hand);
        ItemStack copy = stack.m_41777_();
        net.minecraft.world.InteractionResult r = entity.m_6096_(this, hand);
        if (r.m_19077_()) {
            if (abilities.f_35937_ && stack == m_21120_(hand) && stack.m_41613_() < copy.m_41613_()) stack.m_41764_(copy.m_41613_());
            return r;
        }
        if (!stack.m_41619_() && entity instanceof LivingEntity living) {
            if (abilities.f_35937_) stack = copy;
            r = stack.m_41647_(this, living, hand);
            if (r.m_19077_()) {
                if (stack.m_41619_() && !abilities.f_35937_) m_21008_(hand, ItemStack.f_41583_);
                return r;
            }
        }
        return net.minecraft.world.InteractionResult.PASS;
    }
    /** Ammunition for a projectile weapon: ammo it takes held in a hand, else the first stack it takes in the inventory, else an arrow in creative; passed through Forge's LivingGetProjectileEvent. */
    public ItemStack m_6298_(ItemStack weapon) {
        if (!(weapon.m_41720_() instanceof net.minecraft.world.item.ProjectileWeaponItem shooter)) return ItemStack.f_41583_;
        ItemStack held = net.minecraft.world.item.ProjectileWeaponItem.m_43010_(this, shooter.m_6442_());
        if (!held.m_41619_()) return ammo(weapon, held);
        for (int i = 0; i < f_36093_.m_6643_(); i++) {
            ItemStack s = f_36093_.m_8020_(i);
            if (shooter.m_6437_().test(s)) return ammo(weapon, s);
        }
        return ammo(weapon, abilities.f_35937_ ? new ItemStack(net.minecraft.world.item.Items.f_42412_) : ItemStack.f_41583_);
    }
    public ItemStack getProjectile(ItemStack weapon) { return m_6298_(weapon); }
    private ItemStack ammo(ItemStack weapon, ItemStack found) {
        var event = new net.minecraftforge.event.entity.living.LivingGetProjectileEvent(this, weapon, found);
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event);
        return event.getProjectileItemStack();
    }
    /** Forge's dig speed: the held item's speed on the block, Efficiency, Haste and Mining Fatigue, a fifth with the eyes in water (no Aqua Affinity) or off the ground; then Forge's PlayerEvent.BreakSpeed (canceled: -1). */
    public float getDigSpeed(BlockState state, @Nullable BlockPos pos) {
        ItemStack tool = m_21205_();
        float speed = tool.m_41619_() ? 1.0F : tool.m_41720_().m_8102_(tool, state);
        if (speed > 1.0F) {
            int efficiency = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44836_(net.minecraft.world.item.enchantment.Enchantments.f_44984_, this);
            if (efficiency > 0) speed += efficiency * efficiency + 1;
        }
        if (net.minecraft.world.effect.MobEffectUtil.m_19584_(this)) speed *= 1.0F + (net.minecraft.world.effect.MobEffectUtil.m_19586_(this) + 1) * 0.2F;
        net.minecraft.world.effect.MobEffectInstance fatigue = m_21124_(net.minecraft.world.effect.MobEffects.f_19599_);
        if (fatigue != null) speed *= switch (fatigue.m_19564_()) { case 0 -> 0.3F; case 1 -> 0.09F; case 2 -> 0.0027F; default -> 8.1E-4F; };
        if (m_204029_(net.minecraft.tags.FluidTags.f_13131_) && net.minecraft.world.item.enchantment.EnchantmentHelper.m_44836_(net.minecraft.world.item.enchantment.Enchantments.f_44971_, this) == 0) speed /= 5.0F;
        if (!m_20096_()) speed /= 5.0F;
        net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed event = new net.minecraftforge.event.entity.player.PlayerEvent.BreakSpeed(this, state, speed, pos);
        return net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event) ? -1.0F : event.getNewSpeed();
    }
    /** The block drops for this player: it needs no right tool, or the held item is one (the item's Forge test, by default the vanilla one). */
    public boolean m_36298_(BlockState state) { ItemStack held = f_36093_.m_36056_(); return !state.m_60834_() || held.m_41720_().isCorrectToolForDrops(held, state); }
    public void m_36384_(boolean sprinting) {
        if (!m_21211_().m_41619_()) cooldowns.m_41524_(m_21211_().m_41720_(), 100);
        m_21253_();
    }

    @Override protected void m_6728_(LivingEntity attacker) { super.m_6728_(attacker); if (attacker.m_213824_()) m_36384_(true); }

    /** Death: unless keepInventory, the vanishing-cursed items go and the rest of the inventory drops. */
    @Override protected void m_5907_() {
        super.m_5907_();
        if (m_9236_().m_46469_().m_46207_(net.minecraft.world.level.GameRules.f_46133_)) return;
        m_36345_();
        for (int i = 0; i < f_36093_.m_6643_(); i++) {
            ItemStack s = f_36093_.m_8016_(i);
            if (!s.m_41619_()) m_36176_(s, true);
        }
    }

    /** A blow of 3 or more wears the shield in use by 1 + the damage; a broken shield leaves the hand. */
    /** The game's armour wear: each worn armour piece loses a quarter of the blow (at least 1); a piece that breaks tells its slot first. The kill command's and the void's damage, which the game's bypasses_armor tag lists (no vanilla tag data here), wear nothing. */
    @Override protected void hurtArmor(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (amount <= 0.0F || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.GENERIC_KILL) || source.m_276093_(net.minecraft.world.damagesource.DamageTypes.f_268724_)) return;
        int wear = Math.max(1, (int) (amount / 4.0F));
        for (EquipmentSlot slot : new EquipmentSlot[] {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD}) {
            ItemStack piece = m_6844_(slot);
            if (piece.m_41720_() instanceof net.minecraft.world.item.ArmorItem) piece.m_41622_(wear, this, p -> p.m_21166_(slot));
        }
    }
    @Override protected void m_7909_(float damage) {
        ItemStack shield = m_21211_();
        if (damage < 3.0F || !shield.canPerformAction(net.minecraftforge.common.ToolActions.SHIELD_BLOCK)) return;
        InteractionHand hand = m_7655_();
        shield.m_41622_(1 + (int) Math.floor(damage), this, p -> p.m_21190_(hand));
        if (shield.m_41619_()) { m_21008_(hand, ItemStack.f_41583_); m_21253_(); }
    }

    /** Removes the items with the curse of vanishing, as on death. */
    protected void m_36345_() {
        for (int i = 0; i < f_36093_.m_6643_(); i++) {
            ItemStack s = f_36093_.m_8020_(i);
            if (!s.m_41619_() && net.minecraft.world.item.enchantment.EnchantmentHelper.m_44924_(s)) f_36093_.m_8016_(i);
        }
    }

    /** A rider holding shift gets off on the server, and lets go of shift. */
    @Override public void rideTick() {
        if (!m_9236_().f_46443_ && m_6144_()) { m_8127_(); m_20260_(false); } else super.rideTick();
    }

    @Override public void m_8119_() {
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.START, this));
        super.m_8119_();
        if (!m_9236_().f_46443_) foodData.tick(this);
        if (m_20089_() == Pose.STANDING || m_20089_() == Pose.CROUCHING) m_20124_(m_6144_() && !abilities.f_35935_ ? Pose.CROUCHING : Pose.STANDING);
        cooldowns.m_41518_();
        f_20922_++;
        if (m_5803_()) sleepCounter = Math.min(sleepCounter + 1, 100);
        if (f_36101_ > 0) f_36101_--;
        if (m_21223_() > 0.0F && !m_5833_()) touchNearby();
        net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.TickEvent.PlayerTickEvent(net.minecraftforge.event.TickEvent.Phase.END, this));
    }

    /** The player's living step ticks its inventory first. */
    @Override public void m_8107_() { f_36093_.m_36068_(); super.m_8107_(); }

    /** Entities within a block sideways and half a block up or down are touched (items and orbs are picked up). */
    private void touchNearby() {
        net.minecraft.world.phys.AABB box = m_20159_() && !m_20202_().m_213877_() ? m_20191_().m_82367_(m_20202_().m_20191_()).m_82377_(1.0, 0.0, 1.0) : m_20191_().m_82377_(1.0, 0.5, 1.0);
        for (Entity e : m_9236_().m_45933_(this, box)) if (!e.m_213877_()) e.m_6123_(this);
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Inventory", f_36093_.m_36026_(new ListTag()));
        tag.m_128405_("SelectedItemSlot", f_36093_.f_35977_);
        tag.m_128405_("Score", score);
        tag.m_128405_("XpLevel", f_36078_);
        tag.m_128350_("XpP", f_36080_);
        tag.m_128405_("XpTotal", f_36079_);
        tag.m_128405_("XpSeed", enchantmentSeed);
        foodData.m_38719_(tag);
        abilities.m_35945_(tag);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        f_36093_.m_36035_(tag.m_128437_("Inventory", 10));
        f_36093_.f_35977_ = tag.m_128451_("SelectedItemSlot");
        score = tag.m_128451_("Score");
        f_36078_ = tag.m_128451_("XpLevel");
        f_36080_ = tag.m_128457_("XpP");
        f_36079_ = tag.m_128451_("XpTotal");
        enchantmentSeed = tag.m_128451_("XpSeed");
        foodData.m_38715_(tag);
        abilities.m_35950_(tag);
    }
}
