// Stand-in for Minecraft's Mob: keeps goal and target selectors (ticked each server tick, with the controls, before its travel; a no-AI mob that no player steers runs neither and does not travel), target, controls, persistence, no-AI, aggression and drop chances; navigation is a straight line, no path finding.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.BlockPathTypes;

public abstract class Mob extends LivingEntity {
    public final GoalSelector f_21345_ = new GoalSelector();
    public final GoalSelector f_21346_ = new GoalSelector();
    protected LookControl f_21365_;
    protected MoveControl f_21342_;
    protected PathNavigation f_21344_;
    private final Sensing sensing;
    @Nullable private LivingEntity target;
    private boolean persistenceRequired, noAi, aggressive, canPickUpLoot;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private final Map<BlockPathTypes, Float> pathfindingMalus = new java.util.HashMap<>();
    protected int f_21364_;
    /** The experience reward: the mob's xpReward (no bonus for its equipment here). */
    @Override public int m_213860_() { return f_21364_; }

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.f_21365_ = new LookControl(this);
        this.f_21342_ = new MoveControl(this);
        this.f_21344_ = m_6037_(level);
        this.sensing = new Sensing(this);
        if (level != null && !level.f_46443_) m_8099_();
    }

    public static AttributeSupplier.Builder m_21552_() { return LivingEntity.m_21183_().m_22266_(Attributes.f_22277_).m_22266_(Attributes.f_22282_); }

    /** Spawner spawns always pass; others need a non-air block below. */
    public static boolean m_217057_(EntityType<? extends Mob> type, net.minecraft.world.level.LevelAccessor level, MobSpawnType reason, net.minecraft.core.BlockPos pos, RandomSource random) {
        // The game asks the block below whether it is a valid spawn for this entity type; this
        // stub only checks that the block is not air.
        return reason == MobSpawnType.SPAWNER || !level.m_8055_(pos.m_7495_()).m_60795_();
    }

    protected void m_8099_() {}
    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    protected void m_8024_() {}

    public LookControl m_21563_() { return f_21365_; }
    public MoveControl m_21566_() { return f_21342_; }
    public PathNavigation m_21573_() { return f_21344_; }
    public Sensing m_21574_() { return sensing; }
    public int m_8132_() { return 40; }
    public int m_6056_() { return 3; }
    public int m_8085_() { return 10; }
    /**
     * The game turns the mob toward the target by at most yMax and xMax degrees per call; this
     * stub ignores both limits and snaps to the target at once.
     */
    public void m_21391_(Entity target, float yMax, float xMax) {
        double dx = target.m_20185_() - m_20185_(), dz = target.m_20189_() - m_20189_();
        double dy = target.m_20188_() - m_20188_();
        m_146922_((float) (Math.atan2(dz, dx) * 180.0 / Math.PI) - 90.0F);
        m_146926_((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180.0 / Math.PI));
    }
    public void m_21441_(BlockPathTypes type, float malus) { pathfindingMalus.put(type, malus); }

    @Nullable public LivingEntity m_5448_() { return target; }
    public void m_6710_(@Nullable LivingEntity target) {
        net.minecraftforge.event.entity.living.LivingChangeTargetEvent event =
                new net.minecraftforge.event.entity.living.LivingChangeTargetEvent(this, target, net.minecraftforge.event.entity.living.LivingChangeTargetEvent.LivingTargetType.MOB_TARGET);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return;
        this.target = event.getNewTarget();
    }
    public void setTarget(@Nullable LivingEntity target) { m_6710_(target); }

    public void m_21530_() { persistenceRequired = true; }
    public void setPersistenceRequired() { m_21530_(); }
    public boolean m_8023_() { return m_20159_(); }
    public boolean m_6785_(double distanceToPlayer) { return true; }
    protected boolean m_8028_() { return false; }
    protected boolean m_21527_() { return false; }
    public void m_21557_(boolean noAi) { this.noAi = noAi; }
    public void setNoAi(boolean noAi) { m_21557_(noAi); }
    public boolean m_21525_() { return noAi; }
    public boolean isNoAi() { return m_21525_(); }
    /** A mob with no AI is moved by its own side only while a player steers it: else it neither runs its controls nor travels. */
    @Override public boolean m_6109_() { return super.m_6109_() && (!noAi || m_6688_() instanceof Player); }
    public void m_21561_(boolean aggressive) { this.aggressive = aggressive; }
    public boolean m_5912_() { return aggressive; }
    public void m_21553_(boolean canPickUp) { this.canPickUpLoot = canPickUp; }
    public void m_21409_(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }
    protected float m_21519_(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }
    /**
     * The game lets a mob be leashed when it is not already leashed and is not an enemy; this stub
     * always returns false.
     */
    public boolean m_6573_(Player player) { return false; }

    /** The slot a stack goes to: the item's own equipment slot, else the main hand. */
    /** Whether a picked-up stack should replace the worn one: armour by its defense, else anything over empty. */
    protected boolean m_7808_(ItemStack candidate, ItemStack current) {
        if (current.m_41619_()) return true;
        if (candidate.m_41720_() instanceof net.minecraft.world.item.ArmorItem a && current.m_41720_() instanceof net.minecraft.world.item.ArmorItem b) return a.m_40404_() > b.m_40404_();
        return false;
    }

    public static EquipmentSlot m_147233_(ItemStack stack) {
        EquipmentSlot slot = stack.m_41720_().getEquipmentSlot(stack);
        return slot != null ? slot : EquipmentSlot.MAINHAND;
    }

    @Nullable public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return m_6518_(level, difficulty, reason, data, tag);
    }
    @Nullable public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType reason, @Nullable SpawnGroupData data, @Nullable CompoundTag tag) {
        return data;
    }
    protected void m_213945_(RandomSource random, DifficultyInstance difficulty) {}

    @Nullable protected SoundEvent m_7515_() { return null; }
    protected InteractionResult m_6071_(Player player, InteractionHand hand) { return InteractionResult.PASS; }
    /**
     * The game handles leash and lead use before mobInteract; this stub only calls m_6071_.
     */
    @Override public InteractionResult m_6096_(Player player, InteractionHand hand) {
        InteractionResult r = m_6071_(player, hand);
        return r;
    }

    /** A melee hit: attack damage and knockback with the weapon's enchantments (bonus, knockback, fire aspect), then the enchantments' post-attack effects of both sides (thorns). */
    @Override public boolean m_7327_(Entity target) {
        float damage = (float) m_21133_(Attributes.f_22281_);
        float knockback = m_21051_(Attributes.f_22282_) == null ? 0.0F : (float) m_21133_(Attributes.f_22282_);
        if (target instanceof LivingEntity living) {
            damage += net.minecraft.world.item.enchantment.EnchantmentHelper.m_44833_(m_21205_(), living.m_6336_());
            knockback += net.minecraft.world.item.enchantment.EnchantmentHelper.m_44894_(this);
        }
        int fireAspect = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44914_(this);
        if (fireAspect > 0) target.m_20254_(fireAspect * 4);
        // The game also lets an axe disable a player target's shield; this stub does not.
        boolean hit = target.m_6469_(m_269291_().m_269333_(this), damage);
        if (hit) {
            if (knockback > 0.0F && target instanceof LivingEntity living) {
                living.m_147240_(knockback * 0.5F, Math.sin(m_146908_() * Math.PI / 180.0), -Math.cos(m_146908_() * Math.PI / 180.0));
                m_20256_(m_20184_().m_82542_(0.6, 1.0, 0.6));
            }
            m_19970_(this, target);
            m_21335_(target);
        }
        return hit;
    }

    /** Server AI each tick: target goals, goals, navigation, the mob's own step and controls, then the travel, as the game's. */
    @Override public void m_8107_() {
        if (!m_9236_().f_46443_ && !noAi && m_6084_()) {
            f_21346_.m_25373_();
            f_21345_.m_25373_();
            f_21344_.m_7638_();
            m_8024_();
            f_21342_.m_8126_();
            f_21365_.m_8128_();
        }
        // The game also picks up nearby items when canPickUpLoot is set; this stub never picks up
        // items.
        super.m_8107_();
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128379_("PersistenceRequired", persistenceRequired);
        tag.m_128379_("CanPickUpLoot", canPickUpLoot);
        if (noAi) tag.m_128379_("NoAI", true);
        // The game saves the real handedness, equipment, drop chances and leash; this stub writes
        // LeftHanded as false and saves none of the rest.
        tag.m_128379_("LeftHanded", false);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        persistenceRequired = tag.m_128471_("PersistenceRequired");
        canPickUpLoot = tag.m_128471_("CanPickUpLoot");
        noAi = tag.m_128471_("NoAI");
    }
}
