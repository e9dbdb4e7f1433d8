/*
 * Runs a hostile-to-enemies mob that copies a player's gear and then fights with it by driving a
 * fake server player that stands in for the mob. Every item use, melee hit, pickup and spell cast
 * goes through the same round trip: the mob's 36-slot inventory, armor, offhand and spell book are
 * loaded into the fake player, the vanilla or mod item logic runs as if a player used it, and the
 * resulting stacks are read back. The combat goal decides each tick between wand or tome casting,
 * melee with shield blocking, and drawn ranged attacks that span several ticks. The target goals
 * pick fights from the owner's or Dracosis master's recent combat. A clone can also be reduced to
 * a timed decoy with no goals.
 */
package com.allenia.goldswands.entity;

import com.google.common.collect.Multimap;
import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.items.AcidTomeItem;
import com.allenia.goldswands.items.ApprenticeTomeItem;
import com.allenia.goldswands.items.BubbleWandItem;
import com.allenia.goldswands.items.ClericTomeItem;
import com.allenia.goldswands.items.ConquerorTomeItem;
import com.allenia.goldswands.items.DelayedMagicWandItem;
import com.allenia.goldswands.items.DracosianTomeItem;
import com.allenia.goldswands.items.EarthTomeItem;
import com.allenia.goldswands.items.ElementalWildMagicWandItem;
import com.allenia.goldswands.items.FireTomeItem;
import com.allenia.goldswands.items.GamblerTomeItem;
import com.allenia.goldswands.items.HellforgedWandItem;
import com.allenia.goldswands.items.HermitTomeItem;
import com.allenia.goldswands.items.HornOfSummonsItem;
import com.allenia.goldswands.items.LightningTomeItem;
import com.allenia.goldswands.items.PillagerTomeItem;
import com.allenia.goldswands.items.PowderKegWandItem;
import com.allenia.goldswands.items.SculkTomeItem;
import com.allenia.goldswands.items.SoulTomeItem;
import com.allenia.goldswands.items.SummonWandItem;
import com.allenia.goldswands.items.TomeOfFalseRealmsItem;
import com.allenia.goldswands.items.TomeUtil;
import com.allenia.goldswands.items.TrainingWandItem;
import com.allenia.goldswands.items.TransmutationWandItem;
import com.allenia.goldswands.items.VoidTomeItem;
import com.allenia.goldswands.items.WandOfWeedRemovalItem;
import com.allenia.goldswands.items.WaterTomeItem;
import com.allenia.goldswands.items.WildMagicWandItem;
import com.allenia.goldswands.items.WitherStaffItem;
import com.allenia.goldswands.items.WolfWandItem;
import com.allenia.goldswands.mana.ManaEvents;
import com.allenia.goldswands.mixin.AbstractArrowPickupAccessor;
import com.allenia.goldswands.mixin.LivingEntityAttackStrengthAccessor;
import com.allenia.goldswands.mixin.MobEffectInstanceTickDownInvoker;
import com.allenia.goldswands.network.CastSpellBookSlotPacket;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import com.allenia.goldswands.spells.CastHooks;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.TargetGoal;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.entity.projectile.ThrownTrident;
import net.minecraft.world.item.BowItem;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TridentItem;
import net.minecraft.world.item.enchantment.EnchantmentHelper;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.ToolActions;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.event.TickEvent;

/**
 * The clone keeps its own 36-slot inventory in the list below, and only the stack at heldSlot is
 * shown in the main hand; idleSlot is the slot to return to out of combat.
 */
public class MirrorCloneEntity extends PathfinderMob {
	/**
	 * The owner UUID is also kept in synced entity data so getOwnerUUID can read it without
	 * depending on the server-side field.
	 */
	private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER_UUID = SynchedEntityData.m_135353_(MirrorCloneEntity.class, EntityDataSerializers.f_135041_);
	/**
	 * Squared distances are compared against m_20280_ results: 9 means within 3 blocks for melee,
	 * 900 means within 30 blocks for casting and ranged attacks.
	 */
	private static final double MELEE_RANGE_SQ = 3.0D * 3.0D;
	private static final double RANGED_RANGE_SQ = 30.0D * 30.0D;
	private static final int CAST_INTERVAL_TICKS = 4;
	private static final int BOW_DRAW_TICKS = 20;
	private static final int TRIDENT_CHARGE_TICKS = 10;
	private static final int OWNER_ATTACK_MEMORY_TICKS = 100;
	private static final int SHIELD_DISABLED_TICKS = 100;
	private static final int SHIELD_RAISE_MIN_GAP = 6;
	private static final double TRIDENT_RETRIEVE_RANGE = 32.0D;
	private UUID ownerUUID;
	private final List<ItemStack> inventory = new ArrayList<>();
	private ItemStack spellBook = ItemStack.f_41583_;
	private int idleSlot = 0;
	private int heldSlot = -1;
	private int shieldDisabledTicks = 0;
	/**
	 * Created lazily by getOrCreateCastProxy and reused across ticks; it is recreated when the
	 * clone changes level.
	 */
	private ServerPlayer castProxy;
	private boolean decoyOnly = false;
	private int decoyTicksLeft = 0;
	/**
	 * Non-null only for servants built by copyFromSnapshot; it switches targeting to the
	 * DracosisAllies side rules and the leader to that master entity.
	 */
	private java.util.UUID dracosisMaster;
	private static final float DEATH_DROP_CHANCE = 0.5F;

	public MirrorCloneEntity(EntityType<? extends MirrorCloneEntity> type, Level level) {
		super(type, level);
		// Pre-fills every slot with the empty stack so index-based set and get never fail; 36
		// matches the size of the copied player inventory list.
		for(int i = 0; i < 36; i++) this.inventory.add(ItemStack.f_41583_);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20.0D).m_22268_(Attributes.f_22279_, 0.23D).m_22268_(Attributes.f_22281_, 4.0D).m_22268_(Attributes.f_22277_, 48.0D);
	}

	/**
	 * The owner accessor must be registered here with an empty default before copyFrom or the save
	 * reader can set it.
	 */
	protected void m_8097_() {
		super.m_8097_();
		this.f_19804_.m_135372_(DATA_OWNER_UUID, Optional.empty());
	}

	/**
	 * Takes the owner's main inventory list, the stack in the mod's spell book slot and the
	 * owner's selected slot index as the idle slot.
	 */
	public void copyFrom(Player owner) {
		List<ItemStack> items = new ArrayList<>(owner.m_150109_().f_35974_);
		ItemStack tome = SpellBookSlot.get(owner);
		copyFrom(owner.m_20148_(), owner, items, tome, owner.m_150109_().f_35977_);
	}

	/**
	 * Re-clones from an existing clone, carrying over its owner, gear, spell book and idle slot.
	 */
	public void copyFrom(MirrorCloneEntity prior) {
		copyFrom(prior.ownerUUID, prior, prior.inventory, prior.spellBook, prior.idleSlot);
	}

	/**
	 * Armor is copied only where the source wears something, so slots the source leaves empty keep
	 * whatever this clone already has; the offhand is always overwritten. Items beyond 36 are
	 * ignored and missing ones become empty, e.g. a 20-entry list leaves slots 20 to 35 empty.
	 */
	private void copyFrom(UUID owner, LivingEntity source, List<ItemStack> items, ItemStack tome, int selected) {
		this.ownerUUID = owner;
		this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(owner));
		for(EquipmentSlot slot : EquipmentSlot.values()) if(slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
			ItemStack worn = source.m_6844_(slot);
			if(!worn.m_41619_()) this.m_8061_(slot, worn.m_41777_());
		}
		this.m_8061_(EquipmentSlot.OFFHAND, source.m_21206_().m_41777_());
		for(int i = 0; i < this.inventory.size(); i++) this.inventory.set(i, i < items.size() ? items.get(i).m_41777_() : ItemStack.f_41583_);
		this.spellBook = tome.m_41777_();
		this.idleSlot = selected;
		// Ends by showing the selected slot in the main hand; a selected index outside 0..35 shows
		// an empty hand.
		holdSlot(this.idleSlot);
	}

	/**
	 * Items that useReadyWand will try to use during combat; a stack counts when its item is an
	 * instance of one of these classes.
	 */
	private static boolean isWand(Item item) {
		return item instanceof WildMagicWandItem || item instanceof ElementalWildMagicWandItem
				|| item instanceof WolfWandItem || item instanceof TransmutationWandItem
				|| item instanceof SummonWandItem || item instanceof BubbleWandItem
				|| item instanceof TrainingWandItem || item instanceof HellforgedWandItem
				|| item instanceof PowderKegWandItem || item instanceof DelayedMagicWandItem
				|| item instanceof WandOfWeedRemovalItem || item instanceof WitherStaffItem
				|| item instanceof HornOfSummonsItem;
	}

	public UUID getOwnerUUID() {
		return this.f_19804_.m_135370_(DATA_OWNER_UUID).orElse(null);
	}

	/**
	 * Looks the owner up among this level's players by UUID; null on a client level, with no
	 * owner, or when no player matches.
	 */
	private Player getOwner() {
		if(this.ownerUUID == null || !(this.m_9236_() instanceof ServerLevel sl)) return null;
		return sl.m_46003_(this.ownerUUID);
	}

	public boolean isDracosisServant() { return this.dracosisMaster != null; }

	/** Builds a clone serving the given master from a captured snapshot: owner, armor, offhand,
	 * inventory, spell book, selected slot and, if present, the custom name. */
	public void copyFromSnapshot(net.minecraft.nbt.CompoundTag snap, com.allenia.goldswands.entity.DracosisBossEntity master) {
		// Snapshot keys are Owner, Armor, Offhand, Inventory, SpellBook, Selected and Name, which
		// differ from the CloneInventory-style keys used by the save methods.
		this.ownerUUID = snap.m_128403_("Owner") ? snap.m_128342_("Owner") : null;
		this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.ofNullable(this.ownerUUID));
		this.dracosisMaster = master.m_20148_();
		DracosisAllies.bind(this, master);
		for(net.minecraft.nbt.Tag t : snap.m_128437_("Armor", 10)) {
			net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) t;
			net.minecraft.world.entity.EquipmentSlot slot = net.minecraft.world.entity.EquipmentSlot.m_20747_(tag.m_128461_("Slot"));
			this.m_8061_(slot, net.minecraft.world.item.ItemStack.m_41712_(tag));
		}
		this.m_8061_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, net.minecraft.world.item.ItemStack.m_41712_(snap.m_128469_("Offhand")));
		for(int i = 0; i < this.inventory.size(); i++) this.inventory.set(i, net.minecraft.world.item.ItemStack.f_41583_);
		for(net.minecraft.nbt.Tag t : snap.m_128437_("Inventory", 10)) {
			net.minecraft.nbt.CompoundTag tag = (net.minecraft.nbt.CompoundTag) t;
			// The stored slot is a signed byte, so masking restores 0..255; for example a stored
			// -56 becomes 200 and is then skipped because it is not below 36.
			int slot = tag.m_128445_("Slot") & 0xFF;
			if(slot < this.inventory.size()) this.inventory.set(slot, net.minecraft.world.item.ItemStack.m_41712_(tag));
		}
		this.spellBook = snap.m_128441_("SpellBook") ? net.minecraft.world.item.ItemStack.m_41712_(snap.m_128469_("SpellBook")) : net.minecraft.world.item.ItemStack.f_41583_;
		this.idleSlot = snap.m_128451_("Selected");
		holdSlot(this.idleSlot);
		if(snap.m_128441_("Name")) this.m_6593_(net.minecraft.network.chat.Component.m_237113_(snap.m_128461_("Name")));
	}

	/**
	 * Servants follow their Dracosis master, found by UUID among this level's entities; all other
	 * clones follow the player owner.
	 */
	private LivingEntity getLeader() {
		if(this.dracosisMaster != null) {
			return this.m_9236_() instanceof ServerLevel sl && sl.m_8791_(this.dracosisMaster) instanceof LivingEntity l ? l : null;
		}

		return getOwner();
	}

	/**
	 * Combat outranks item collection, which outranks wandering and looking around; targets come
	 * first from whoever hurt this clone, then from the leader's attacker, then from the leader's
	 * own victim, and finally any nearby Enemy mob, but only for clones that are not servants.
	 */
	protected void m_8099_() {
		this.f_21345_.m_25352_(1, new MirrorCloneEntity.MirrorCombatGoal());
		this.f_21345_.m_25352_(2, new MirrorCloneEntity.CollectItemsGoal());
		this.f_21345_.m_25352_(3, new WaterAvoidingRandomStrollGoal(this, 0.6D));
		this.f_21345_.m_25352_(4, new LookAtPlayerGoal(this, Player.class, 8.0F));
		this.f_21346_.m_25352_(1, new HurtByTargetGoal(this));
		this.f_21346_.m_25352_(2, new MirrorCloneEntity.DefendOwnerGoal());
		this.f_21346_.m_25352_(3, new MirrorCloneEntity.OwnerAttackGoal());
		this.f_21346_.m_25352_(4, new NearestAttackableTargetGoal(this, Mob.class, 10, true, false, (ent) -> ent instanceof Enemy && this.dracosisMaster == null));
	}

	/**
	 * Servants skip everything on their own side, including mirror proxies on that side, and
	 * otherwise use the base rules.
	 */
	public boolean m_6779_(LivingEntity entity) { // canAttack
	    if(this.dracosisMaster != null) {
	        if(com.allenia.goldswands.entity.DracosisAllies.sameSide(this, entity)) return false;
	        if(entity instanceof FakePlayer fp && fp.getPersistentData().m_128471_("goldswands_mirror_proxy")
	                && com.allenia.goldswands.entity.DracosisAllies.sameSide(this, fp)) return false;

	        return super.m_6779_(entity);
	    }

	    // Order matters: servant clones are checked before the general clone rule, so an ordinary
	    // clone may fight a servant but no other clone. Proxies, the owner, animals tamed by the
	    // owner and entities whose GolemUtil owner is the owner or this clone are all spared.
	    if(entity instanceof MirrorCloneEntity c && c.isDracosisServant()) return super.m_6779_(entity);
	    if(entity instanceof MirrorCloneEntity) return false; // never target other mirror clones
	    if(entity instanceof FakePlayer fp2 && fp2.getPersistentData().m_128471_("goldswands_mirror_proxy")) return false;
	    if(this.ownerUUID != null) {
	        if(this.ownerUUID.equals(entity.m_20148_())) return false;
	        if(entity instanceof TamableAnimal t && this.ownerUUID.equals(t.m_21805_())) return false;
	        LivingEntity cloneMaster = GolemUtil.getOwner(entity);
	        if(cloneMaster != null && (this.ownerUUID.equals(cloneMaster.m_20148_()) || cloneMaster == this)) return false;
	    }
	    return super.m_6779_(entity);
	}

	public void m_8119_() {
		super.m_8119_();
		if(this.m_9236_().m_5776_()) return;
		// A decoy only counts down; at zero it emits particles at chest height and removes itself,
		// and it never runs the proxy or picks up items.
		if(this.decoyOnly) {
			if(this.decoyTicksLeft <= 0) {
				if(this.m_9236_() instanceof ServerLevel sl2) sl2.m_8767_(net.minecraft.core.particles.ParticleTypes.f_123759_, this.m_20185_(), this.m_20186_() + 1.0D, this.m_20189_(), 20, 0.3D, 0.5D, 0.3D, 0.05D);
				this.m_146870_();
			} else {
				this.decoyTicksLeft--;
			}
			return;
		}
		// The shield stays unusable until this timer, set to 100 by a shield-disabling hit,
		// reaches zero.
		if(this.shieldDisabledTicks > 0) this.shieldDisabledTicks--;
		if(this.m_6084_() && this.m_9236_() instanceof ServerLevel level) {
			// The proxy ticks every server tick while the clone is alive so cooldowns, tick
			// handlers and effects keep running even out of combat.
			tickProxy(level);
			pickUpGroundItems(level);
		}
	}

	public boolean isDecoyOnly() { return this.decoyOnly; }

	public int getDecoyTicksLeft() { return this.decoyTicksLeft; }

	/**
	 * The requested duration is passed through CursedSteelState.scaleDuration first. Every goal is
	 * removed from both selectors, so the decoy stands idle until its timer in the tick runs out.
	 */
	public void makeDecoyOnly(int ticks) {
		this.decoyOnly = true;
		this.decoyTicksLeft = com.allenia.goldswands.spells.CursedSteelState.scaleDuration(ticks);
		this.f_21345_.m_262460_(g -> true);
		this.f_21346_.m_262460_(g -> true);
		this.m_21557_(true);
	}

	/**
	 * Returning 0 for every slot keeps the base death path from dropping equipment; carried gear
	 * is dropped by the loot method below instead.
	 */
	protected float m_21519_(EquipmentSlot slot) { return 0.0F; }

	/**
	 * Decoys drop nothing. Otherwise the inventory, armor, offhand and spell book are pooled and
	 * each non-empty stack drops a copy independently at DEATH_DROP_CHANCE, so on average half of
	 * them.
	 */
	protected void m_7472_(net.minecraft.world.damagesource.DamageSource source, int looting, boolean recentlyHit) { // dropCustomDeathLoot
		super.m_7472_(source, looting, recentlyHit);
		if(this.decoyOnly) return;
		List<ItemStack> carried = new ArrayList<>(this.inventory);
		for(EquipmentSlot slot : EquipmentSlot.values()) if(slot.m_20743_() == EquipmentSlot.Type.ARMOR) carried.add(this.m_6844_(slot));
		carried.add(this.m_21206_());
		carried.add(this.spellBook);
		for(ItemStack stack : carried) if(!stack.m_41619_() && this.f_19796_.m_188501_() < DEATH_DROP_CHANCE) this.m_19983_(stack.m_41777_());
	}

	/**
	 * Records the slot and puts that very stack instance, not a copy, in the main hand, so changes
	 * made through either stay in step; out-of-range slots such as -1 show an empty hand.
	 */
	private void holdSlot(int slot) {
		this.heldSlot = slot;
		ItemStack held = slot >= 0 && slot < this.inventory.size() ? this.inventory.get(slot) : ItemStack.f_41583_;
		if(this.m_21205_() != held) this.m_8061_(EquipmentSlot.MAINHAND, held);
	}

	/**
	 * Scores each stack by the sum of its main-hand ADDITION attack-damage modifiers; stacks
	 * scoring 0 or less are skipped as non-weapons, then the enchantment bonus against the
	 * target's mob type is added. For example modifiers of 3 and 5 on two swords pick the second.
	 * Ties keep the earlier slot, and -1 means no weapon.
	 */
	private int findBestWeaponSlot(LivingEntity target) {
		int best = -1;
		double bestScore = 0.0D;
		for(int i = 0; i < this.inventory.size(); i++) {
			ItemStack stack = this.inventory.get(i);
			if(stack.m_41619_()) continue;
			double damage = 0.0D;
			for(AttributeModifier mod : stack.m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22281_)) if(mod.m_22217_() == AttributeModifier.Operation.ADDITION) damage += mod.m_22218_();
			if(damage <= 0.0D) continue;
			damage += EnchantmentHelper.m_44833_(stack, target.m_6336_());
			if(damage > bestScore) {
				bestScore = damage;
				best = i;
			}
		}
		return best;
	}

	private boolean hasShield() {
		return this.shieldDisabledTicks <= 0 && this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK);
	}

	private void raiseShield() {
		if(hasShield() && !this.m_6117_()) this.m_6672_(InteractionHand.OFF_HAND);
	}

	private void lowerShield() {
		if(this.m_6117_() && this.m_7655_() == InteractionHand.OFF_HAND) this.m_5810_();
	}

	/**
	 * Hits below 3 damage cost nothing. Otherwise wear is 1 plus the damage rounded down, e.g. 5.5
	 * damage costs 6 durability; a shield that breaks is removed from its hand and the break sound
	 * plays.
	 */
	protected void m_7909_(float damage) { // hurtCurrentlyUsedShield
		if(!this.f_20935_.canPerformAction(ToolActions.SHIELD_BLOCK)) return;
		if(damage < 3.0F) return;
		int wear = 1 + Mth.m_14143_(damage);
		InteractionHand hand = this.m_7655_();
		this.f_20935_.m_41622_(wear, this, (p) -> p.m_21190_(hand));
		if(this.f_20935_.m_41619_()) {
			this.m_8061_(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, ItemStack.f_41583_);
			this.f_20935_ = ItemStack.f_41583_;
			this.m_5496_(SoundEvents.f_12347_, 0.8F, 0.8F + this.m_9236_().f_46441_.m_188501_() * 0.4F);
		}
	}

	protected void m_6728_(LivingEntity attacker) { // blockUsingShield
		super.m_6728_(attacker);
		// When the attacker's check passes, the shield is disabled for SHIELD_DISABLED_TICKS and
		// lowered at once.
		if(attacker.m_213824_()) {
			this.shieldDisabledTicks = SHIELD_DISABLED_TICKS;
			this.m_5810_();
			this.m_5496_(SoundEvents.f_12347_, 0.8F, 0.8F + this.m_9236_().f_46441_.m_188501_() * 0.4F);
		}
	}

	/**
	 * Sends this hook through the proxy melee only for targets canAttack allows and only on a
	 * server level.
	 */
	protected void m_6727_(LivingEntity target) {
		if(this.m_6779_(target) && this.m_9236_() instanceof ServerLevel level) meleeAttack(level, target);
	}

	/**
	 * The fake player shares this clone's UUID, which is what lets isOwnTrident recognise tridents
	 * thrown through it. The persistent mirror-proxy flag lets canAttack skip proxies, and
	 * servants also mark it with their master for the ally checks.
	 */
	private ServerPlayer getOrCreateCastProxy(ServerLevel level) {
		if(this.castProxy == null || this.castProxy.m_9236_() != level) {
			this.castProxy = new FakePlayer(level, new GameProfile(this.m_20148_(), "[MirrorClone]"));
			this.castProxy.getPersistentData().m_128379_("goldswands_mirror_proxy", true);
			if(this.dracosisMaster != null) this.castProxy.getPersistentData().m_128362_("goldswands_dracosis_ally", this.dracosisMaster);
		}
		// Game mode and one ability flag are reset on every call, not only on creation, so
		// anything changed during an action does not carry over.
		this.castProxy.m_143403_(GameType.CREATIVE);
		this.castProxy.m_150110_().f_35934_ = false;
		return this.castProxy;
	}

	/**
	 * The proxy's selected index is kept in 0..8, so a held slot of 9 or more is swapped with slot
	 * 0. For example with heldSlot 12 the clone's slot 12 goes to proxy slot 0 and slot 0 to proxy
	 * slot 12; the swap is its own inverse, so reading back undoes it.
	 */
	private int proxyIndexOf(int slot) {
		if(this.heldSlot >= 9) {
			if(slot == 0) return this.heldSlot;
			if(slot == this.heldSlot) return 0;
		}
		return slot;
	}

	private void loadProxyInventory(ServerPlayer proxy) {
		// The clone's stack instances are placed in the proxy's lists as they are, so item code
		// running on the proxy changes the clone's stacks directly; readProxyInventory then picks
		// up any stacks that were replaced.
		for(int i = 0; i < this.inventory.size(); i++) proxy.m_150109_().f_35974_.set(proxyIndexOf(i), this.inventory.get(i));
		proxy.m_150109_().f_35977_ = this.heldSlot >= 9 ? 0 : Math.max(this.heldSlot, 0);
		for(EquipmentSlot slot : EquipmentSlot.values()) if(slot.m_20743_() == EquipmentSlot.Type.ARMOR) proxy.m_150109_().f_35975_.set(slot.m_20749_(), this.m_6844_(slot));
		proxy.m_150109_().f_35976_.set(0, this.m_21206_());
		SpellBookSlot.set(proxy, this.spellBook);
	}

	private void readProxyInventory(ServerPlayer proxy) {
		for(int i = 0; i < this.inventory.size(); i++) this.inventory.set(i, proxy.m_150109_().f_35974_.get(proxyIndexOf(i)));
		// The offhand is written back only when the proxy now holds a different instance, and
		// holdSlot refreshes the main hand from the updated inventory.
		if(proxy.m_150109_().f_35976_.get(0) != this.m_21206_()) this.m_8061_(EquipmentSlot.OFFHAND, proxy.m_150109_().f_35976_.get(0));
		holdSlot(this.heldSlot);
	}

	/**
	 * Places the proxy at the clone's position and rotation with its ground state and fall
	 * distance, then turns its eyes toward source if one is given. The finally block restores the
	 * ability flag and reads the inventory back even if the action throws, so the clone never
	 * loses gear changed mid-action.
	 */
	private void actAsProxy(ServerLevel level, Vec3 source, Consumer<ServerPlayer> action) {
		ServerPlayer proxy = getOrCreateCastProxy(level);
		proxy.m_7678_(this.m_20185_(), this.m_20186_(), this.m_20189_(), this.m_146908_(), this.m_146909_());
		proxy.m_6853_(this.m_20096_());
		proxy.f_19789_ = this.f_19789_;
		if(source != null) proxy.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, source);
		loadProxyInventory(proxy);
		proxy.m_150110_().f_35937_ = false;
		try {
			action.accept(proxy);
		} finally {
			proxy.m_150110_().f_35937_ = true;
			readProxyInventory(proxy);
		}
	}

	/**
	 * Keeps the proxy at the clone and facing the current target's eyes, or matching the clone's
	 * head and pitch when there is none. It counts down the proxy's item cooldowns, advances its
	 * tick counter and posts both phases of the Forge player tick event so handlers that act on
	 * player ticks also run for the proxy.
	 */
	private void tickProxy(ServerLevel level) {
		ServerPlayer proxy = getOrCreateCastProxy(level);
		proxy.m_6034_(this.m_20185_(), this.m_20186_(), this.m_20189_());
		LivingEntity ambient = this.m_5448_();
		if(ambient != null && ambient.m_6084_()) proxy.m_7618_(net.minecraft.commands.arguments.EntityAnchorArgument.Anchor.EYES, ambient.m_146892_());
		else {
			proxy.m_146922_(this.m_6080_());
			proxy.m_146926_(this.m_146909_());
		}
		loadProxyInventory(proxy);
		proxy.m_36335_().m_41518_();
		proxy.f_19797_++;
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, proxy));
		MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, proxy));
		readProxyInventory(proxy);
		// Proxy effects are copied to the clone when the clone lacks the effect, has a lower
		// amplifier, or has the same amplifier with a shorter duration. Non-infinite effects are
		// counted down through the mixin invoker and, once at zero, removed after the loop to
		// avoid changing the collection while iterating it.
		List<MobEffectInstance> expired = new ArrayList<>();
		for(MobEffectInstance active : proxy.m_21220_()) {
			MobEffectInstance held = this.m_21124_(active.m_19544_());
			if(held == null || held.m_19564_() < active.m_19564_() || (held.m_19564_() == active.m_19564_() && held.m_19557_() < active.m_19557_())) this.m_7292_(new MobEffectInstance(active));
			if(!active.m_267577_() && ((MobEffectInstanceTickDownInvoker) active).goldswands$tickDownDuration() <= 0) expired.add(active);
		}
		for(MobEffectInstance effect : expired) proxy.m_21195_(effect.m_19544_());
	}

	/**
	 * Swings for the visual, then attacks as the proxy with the held item's main-hand modifiers
	 * added to its attributes. The attack strength ticker is set high so the hit counts as fully
	 * charged; the modifiers are removed in a finally block so they never stay on the shared
	 * proxy.
	 */
	private void meleeAttack(ServerLevel level, LivingEntity target) {
		this.m_6674_(InteractionHand.MAIN_HAND);
		actAsProxy(level, target.m_146892_(), (proxy) -> {
			Multimap<Attribute, AttributeModifier> mainHand = proxy.m_21205_().m_41638_(EquipmentSlot.MAINHAND);
			proxy.m_21204_().m_22178_(mainHand);
			((LivingEntityAttackStrengthAccessor) proxy).goldswands$setAttackStrengthTicker(1000);
			try {
				proxy.m_5706_(target);
			} finally {
				proxy.m_21204_().m_22161_(mainHand);
			}
		});
	}

	/**
	 * Starts from the base of 4 and adds the held item's ADDITION attack-speed modifiers, then
	 * converts to ticks. For example a modifier of -2.4 gives 1.6, and 20 / 1.6 = 12.5 rounds up
	 * to 13 ticks; speed is floored at 0.1, so at most 200 ticks, and the result is at least 1.
	 */
	private int meleeDelayTicks() {
		double speed = 4.0D;
		for(AttributeModifier mod : this.m_21205_().m_41638_(EquipmentSlot.MAINHAND).get(Attributes.f_22283_))
			if(mod.m_22217_() == AttributeModifier.Operation.ADDITION) speed += mod.m_22218_();
		return Math.max(1, (int) Math.ceil(20.0D / Math.max(speed, 0.1D)));
	}

	/**
	 * Tries learned spells in a random order seeded from the clone's random source, writing each
	 * index into the book's SelectedSpell tag before casting it through the proxy with a
	 * spell-specific aim point. It stops at the first spell that did anything; when none did, the
	 * tag keeps the last index tried.
	 */
	private boolean castFromSpellBook(ServerLevel level, LivingEntity target) {
		if(this.spellBook.m_41619_()) return false;
		List<String> spells = learnedSpells(this.spellBook);
		if(spells == null || spells.isEmpty()) return false;
		List<Integer> order = new ArrayList<>();
		for(int i = 0; i < spells.size(); i++) order.add(i);
		java.util.Collections.shuffle(order, new java.util.Random(this.f_19796_.m_188505_()));
		for(int index : order) {
			CompoundTag tag = this.spellBook.m_41784_();
			tag.m_128405_("SelectedSpell", index);
			String spell = spells.get(index);
			ItemStack book = this.spellBook;
			if(didAnything(level, book, () -> actAsProxy(level, MageEntity.aimPointFor(spell, target), proxy -> CastSpellBookSlotPacket.castTome(level, proxy, book)))) return true;
		}
		return false;
	}

	/**
	 * Tries every wand in the inventory in random order. A wand that acts stays shown in the main
	 * hand, while if none acts the previously held slot is restored.
	 */
	private boolean useReadyWand(ServerLevel level, LivingEntity target) {
		List<Integer> wands = new ArrayList<>();
		for(int i = 0; i < this.inventory.size(); i++) if(isWand(this.inventory.get(i).m_41720_())) wands.add(i);
		java.util.Collections.shuffle(wands, new java.util.Random(this.f_19796_.m_188505_()));
		int shown = this.heldSlot;
		for(int slot : wands) if(useWand(level, slot, target)) return true;
		holdSlot(shown);
		return false;
	}

	/**
	 * The wand is shown first so the proxy's main hand holds it; wands still on the proxy's
	 * cooldown are skipped without being used.
	 */
	private boolean useWand(ServerLevel level, int slot, LivingEntity target) {
		holdSlot(slot);
		ItemStack held = this.inventory.get(slot);
		boolean acted = didAnything(level, held, () -> actAsProxy(level, target.m_146892_(), (proxy) -> {
			if(proxy.m_36335_().m_41519_(proxy.m_21205_().m_41720_())) return;
			proxy.m_21205_().m_41682_(level, proxy, InteractionHand.MAIN_HAND);
		}));
		if(acted) this.m_6674_(InteractionHand.MAIN_HAND);
		return acted;
	}

	/**
	 * Reports whether the action had an effect: any change to the mana-use or successful-cast
	 * counters counts. Tomes count only through those counters. Other items count when their tag
	 * or count changed, or when unchanged, when their cooldown state flipped. The tag is copied
	 * before running because the action changes the stack in place.
	 */
	private boolean didAnything(ServerLevel level, ItemStack icon, Runnable action) {
		ServerPlayer proxy = getOrCreateCastProxy(level);
		long manaBefore = ManaEvents.useManaCalls();
		long castsBefore = CastHooks.successfulCasts();
		boolean tome = TomeUtil.isTome(icon.m_41720_());
		CompoundTag tag = icon.m_41783_() == null ? null : icon.m_41783_().m_6426_();
		int count = icon.m_41613_();
		boolean cooling = proxy.m_36335_().m_41519_(icon.m_41720_());
		action.run();
		if(ManaEvents.useManaCalls() != manaBefore) return true;
		if(CastHooks.successfulCasts() != castsBefore) return true;
		if(tome) return false;
		if(Objects.equals(tag, icon.m_41783_()) && icon.m_41613_() == count) return proxy.m_36335_().m_41519_(icon.m_41720_()) != cooling;
		return true;
	}

	/**
	 * Raises the aim point by 0.025 times the squared horizontal distance over speed squared to
	 * offset projectile drop. For example 20 blocks away at speed 3.0 gives 400 × 0.025 / 9 ≈ 1.1
	 * blocks higher.
	 */
	private static Vec3 arcedAim(LivingEntity shooter, LivingEntity target, double speed) {
		double dx = target.m_20185_() - shooter.m_20185_();
		double dz = target.m_20189_() - shooter.m_20189_();
		double horizontal = dx * dx + dz * dz;
		return target.m_146892_().m_82520_(0.0D, 0.025D * horizontal / (speed * speed), 0.0D);
	}

	private static int drawTicksFor(ItemStack bow) {
		return bow.m_41720_() instanceof com.allenia.goldswands.items.GreatBowItem ? BOW_DRAW_TICKS + 5 : BOW_DRAW_TICKS;
	}

	/**
	 * Passing the use duration minus the charged ticks as time left makes the item see exactly
	 * charged ticks of drawing, as if a player had held it that long.
	 */
	private void releaseAsProxy(ServerLevel level, Vec3 source, int charged) {
		actAsProxy(level, source, proxy -> {
			ItemStack held = proxy.m_21205_();
			held.m_41674_(level, proxy, held.m_41779_() - charged);
		});
	}

	/**
	 * Crossbows loaded with the item checked below fly slower and are aimed straight at the eyes;
	 * others get an arc at speed 3.15, e.g. about 1.0 block of lift at 20 blocks.
	 */
	private void fireCrossbow(ServerLevel level, LivingEntity target) {
		ItemStack stack = this.m_21205_();
		double speed = CrossbowItem.m_40871_(stack, net.minecraft.world.item.Items.f_42688_) ? 1.6D : 3.15D;
		Vec3 source = CrossbowItem.m_40871_(stack, net.minecraft.world.item.Items.f_42688_) ? target.m_146892_() : arcedAim(this, target, speed);
		actAsProxy(level, source, proxy -> proxy.m_21205_().m_41682_(level, proxy, InteractionHand.MAIN_HAND));
	}

	/**
	 * Costs the trident one durability and launches the clone toward the target with power 3 × (1
	 * + riptide level) / 4, e.g. 1.5 at level 1 and 3.0 at level 3. It gives a small upward hop
	 * when on ground and plays a sound chosen by the level.
	 */
	private void riptideLunge(LivingEntity target) {
		ItemStack trident = this.m_21205_();
		int riptide = EnchantmentHelper.m_44932_(trident);
		trident.m_41622_(1, this, (mob) -> mob.m_21190_(InteractionHand.MAIN_HAND));
		Vec3 push = target.m_146892_().m_82546_(this.m_146892_()).m_82541_();
		float power = 3.0F * ((1.0F + riptide) / 4.0F);
		this.m_5997_(push.f_82479_ * power, push.f_82480_ * power, push.f_82481_ * power);
		this.f_20938_ = 20;
		this.m_21155_(4, true);
		if(this.m_20096_()) this.m_6478_(MoverType.SELF, new Vec3(0.0D, (double) 1.1999999F, 0.0D));
		SoundEvent sound = riptide >= 3 ? SoundEvents.f_12519_ : (riptide == 2 ? SoundEvents.f_12518_ : SoundEvents.f_12517_);
		this.m_9236_().m_6269_(null, this, sound, SoundSource.PLAYERS, 1.0F, 1.0F);
	}

	private boolean isOwnTrident(ThrownTrident trident) {
		return trident.m_19749_() != null && this.m_20148_().equals(trident.m_19749_().m_20148_());
	}

	/**
	 * Collects item entities touching a slightly enlarged box, skipping removed ones and those
	 * under pickup delay. The count taken is measured on a copy, and the ground entity is removed
	 * or shrunk to what did not fit.
	 */
	private void pickUpGroundItems(ServerLevel level) {
		AABB reach = this.m_20191_().m_82377_(1.0D, 0.5D, 1.0D);
		for(ItemEntity item : level.m_45976_(ItemEntity.class, reach)) {
			if(item.m_213877_() || item.m_32063_()) continue;
			ItemStack stack = item.m_32055_().m_41777_();
			int before = stack.m_41613_();
			ItemStack left = takeIntoGear(level, stack);
			int taken = before - left.m_41613_();
			if(taken <= 0) continue;
			this.m_7938_(item, taken);
			if(left.m_41619_()) item.m_146870_();
			else item.m_32045_(left);
		}
		// Arrows are taken only whole. Own thrown tridents qualify through their extra check,
		// other arrows only when stuck in the ground with pickup allowed.
		for(AbstractArrow arrow : level.m_45976_(AbstractArrow.class, reach)) {
			if(arrow.m_213877_()) continue;
			AbstractArrowPickupAccessor pickup = (AbstractArrowPickupAccessor) arrow;
			boolean thrownTrident = arrow instanceof ThrownTrident trident && isOwnTrident(trident);
			boolean retrievable = thrownTrident && arrow.m_36797_();
			boolean groundArrow = pickup.goldswands$isInGround() && arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED;
			if(!retrievable && !groundArrow) continue;
			ItemStack left = takeIntoGear(level, pickup.goldswands$getPickupItem().m_41777_());
			if(!left.m_41619_()) continue;
			this.m_7938_(arrow, 1);
			arrow.m_146870_();
		}
	}

	/**
	 * Armor the clone can wear or prefers over its current piece is equipped one item at a time, a
	 * shield fills an offhand that cannot block, and a tome fills an empty spell book. Displaced
	 * gear goes into the inventory or drops if there is no room, and the remainder of the stack
	 * always goes to addToInventory, whose leftover is returned.
	 */
	private ItemStack takeIntoGear(ServerLevel level, ItemStack stack) {
		EquipmentSlot slot = this.m_147233_(stack);
		if(slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
			ItemStack worn = this.m_6844_(slot);
			if(worn.m_41619_() || this.m_7808_(stack, worn)) {
				this.m_8061_(slot, stack.m_41620_(1));
				if(!worn.m_41619_()) {
					ItemStack left = addToInventory(level, worn);
					if(!left.m_41619_()) this.m_19983_(left);
				}
				return addToInventory(level, stack);
			}
		} else if(stack.canPerformAction(ToolActions.SHIELD_BLOCK)
				&& !this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK)) {
			ItemStack old = this.m_21206_();
			this.m_8061_(EquipmentSlot.OFFHAND, stack.m_41620_(1));
			if(!old.m_41619_()) {
				ItemStack left = addToInventory(level, old);
				if(!left.m_41619_()) this.m_19983_(left);
			}
			return addToInventory(level, stack);
		} else if(TomeUtil.isTome(stack.m_41720_()) && this.spellBook.m_41619_()) {
			this.spellBook = stack.m_41620_(1);
			return addToInventory(level, stack);
		}
		return addToInventory(level, stack);
	}

	/**
	 * Adds through the proxy's inventory so normal stacking and slot choice apply. The passed
	 * stack is shrunk in place, so the returned stack is what did not fit; an empty input returns
	 * at once.
	 */
	private ItemStack addToInventory(ServerLevel level, ItemStack stack) {
		if(stack.m_41619_()) return stack;
		ServerPlayer proxy = getOrCreateCastProxy(level);
		loadProxyInventory(proxy);
		proxy.m_150110_().f_35937_ = false;
		try {
			proxy.m_150109_().m_36054_(stack);
		} finally {
			proxy.m_150110_().f_35937_ = true;
			readProxyInventory(proxy);
		}
		return stack;
	}

	/**
	 * Returns null for any tome class not listed, which castFromSpellBook treats like a book with
	 * nothing to cast.
	 */
	private static List<String> learnedSpells(ItemStack tome) {
		Item item = tome.m_41720_();
		if(item instanceof EarthTomeItem) return EarthTomeItem.getLearnedSpells(tome);
		if(item instanceof WaterTomeItem) return WaterTomeItem.getLearnedSpells(tome);
		if(item instanceof LightningTomeItem) return LightningTomeItem.getLearnedSpells(tome);
		if(item instanceof TomeOfFalseRealmsItem) return TomeOfFalseRealmsItem.getLearnedSpells(tome);
		if(item instanceof GamblerTomeItem) return GamblerTomeItem.getLearnedSpells(tome);
		if(item instanceof ApprenticeTomeItem) return ApprenticeTomeItem.getLearnedSpells(tome);
		if(item instanceof FireTomeItem) return FireTomeItem.getLearnedSpells(tome);
		if(item instanceof SoulTomeItem) return SoulTomeItem.getLearnedSpells(tome);
		if(item instanceof SculkTomeItem) return SculkTomeItem.getLearnedSpells(tome);
		if(item instanceof PillagerTomeItem) return PillagerTomeItem.getLearnedSpells(tome);
		if(item instanceof AcidTomeItem) return AcidTomeItem.getLearnedSpells(tome);
		if(item instanceof HermitTomeItem) return HermitTomeItem.getLearnedSpells(tome);
		if(item instanceof ClericTomeItem) return ClericTomeItem.getLearnedSpells(tome);
		if(item instanceof ConquerorTomeItem) return ConquerorTomeItem.getLearnedSpells(tome);
		if(item instanceof VoidTomeItem) return VoidTomeItem.getLearnedSpells(tome);
		if(item instanceof DracosianTomeItem) return DracosianTomeItem.getLearnedSpells(tome);
		return null;
	}

	/**
	 * Only non-empty inventory slots are written, each tagged with its index as a byte.
	 */
	public void m_7380_(CompoundTag tag) { // addAdditionalSaveData
		super.m_7380_(tag);
		if(this.ownerUUID != null) tag.m_128362_("OwnerUUID", this.ownerUUID);
		if(this.dracosisMaster != null) tag.m_128362_("DracosisMaster", this.dracosisMaster);
		ListTag items = new ListTag();
		for(int i = 0; i < this.inventory.size(); i++) if(!this.inventory.get(i).m_41619_()) {
			CompoundTag entry = this.inventory.get(i).m_41739_(new CompoundTag());
			entry.m_128344_("Slot", (byte) i);
			items.add(entry);
		}
		tag.m_128365_("CloneInventory", items);
		if(!this.spellBook.m_41619_()) tag.m_128365_("CloneSpellBook", this.spellBook.m_41739_(new CompoundTag()));
		tag.m_128405_("CloneIdleSlot", this.idleSlot);
		tag.m_128405_("CloneShieldDisabled", this.shieldDisabledTicks);
		if(this.decoyOnly) {
			tag.m_128379_("CloneDecoy", true);
			tag.m_128405_("CloneDecoyTicks", this.decoyTicksLeft);
		}
	}

	/**
	 * The owner is set only when saved, while the master is cleared when absent. The inventory is
	 * emptied before loading so stale items never remain.
	 */
	public void m_7378_(CompoundTag tag) { // readAdditionalSaveData
		super.m_7378_(tag);
		if(tag.m_128403_("OwnerUUID")) {
			this.ownerUUID = tag.m_128342_("OwnerUUID");
			this.f_19804_.m_135381_(DATA_OWNER_UUID, Optional.of(this.ownerUUID));
		}
		this.dracosisMaster = tag.m_128403_("DracosisMaster") ? tag.m_128342_("DracosisMaster") : null;
		for(int i = 0; i < this.inventory.size(); i++) this.inventory.set(i, ItemStack.f_41583_);
		ListTag items = tag.m_128437_("CloneInventory", 10);
		for(int i = 0; i < items.size(); i++) {
			CompoundTag entry = items.m_128728_(i);
			int slot = entry.m_128445_("Slot") & 255;
			if(slot < this.inventory.size()) this.inventory.set(slot, ItemStack.m_41712_(entry));
		}
		this.spellBook = tag.m_128441_("CloneSpellBook") ? ItemStack.m_41712_(tag.m_128469_("CloneSpellBook")) : ItemStack.f_41583_;
		// Entries under SpellItems are also accepted: a tome fills the spell book only if none was
		// loaded, and any other stack overwrites the inventory slot with the same list index.
		ListTag legacy = tag.m_128437_("SpellItems", 10);
		for(int i = 0; i < legacy.size(); i++) {
			ItemStack stack = ItemStack.m_41712_(legacy.m_128728_(i));
			if(TomeUtil.isTome(stack.m_41720_())) {
				if(this.spellBook.m_41619_()) this.spellBook = stack;
			} else if(i < this.inventory.size()) this.inventory.set(i, stack);
		}
		// The idle slot is shown right away and the shield timer resumes where it was saved.
		this.idleSlot = tag.m_128451_("CloneIdleSlot");
		this.shieldDisabledTicks = tag.m_128451_("CloneShieldDisabled");
		holdSlot(this.idleSlot);
		if(tag.m_128471_("CloneDecoy")) {
			this.decoyOnly = true;
			this.decoyTicksLeft = tag.m_128451_("CloneDecoyTicks");
			this.f_21345_.m_262460_(g -> true);
			this.f_21346_.m_262460_(g -> true);
		}
	}

	private enum Ranged { BOW, CROSSBOW, TRIDENT, RIPTIDE }

	/**
	 * Runs while the target is alive and owns movement and looking. It keeps per-goal cooldowns
	 * plus one pending ranged action, a bow draw, crossbow load or trident charge, that spans
	 * several ticks on a fixed slot.
	 */
	class MirrorCombatGoal extends Goal {
		private int meleeCooldown = 0;
		private int castCooldown = 0;
		private Ranged pending = null;
		private int pendingSlot = -1;
		private int pendingTicks = 0;

		MirrorCombatGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK)); }

		public boolean m_8036_() {
			LivingEntity target = MirrorCloneEntity.this.m_5448_();
			return target != null && target.m_6084_();
		}

		public boolean m_8045_() { return this.m_8036_(); }

		/**
		 * Each tick tries magic first, at most every 4 ticks while the target is seen within 30
		 * blocks and no ranged action is pending. Then comes melee within 3 blocks, then chasing
		 * while continuing or starting a ranged action, and finally raising the shield while
		 * closing in.
		 */
		public void m_8037_() {
			LivingEntity target = MirrorCloneEntity.this.m_5448_();
			if(target == null || !(MirrorCloneEntity.this.m_9236_() instanceof ServerLevel level)) return;
			MirrorCloneEntity.this.m_21563_().m_24960_(target, 30.0F, 30.0F);
			double distSq = MirrorCloneEntity.this.m_20280_(target);
			boolean sees = MirrorCloneEntity.this.m_21574_().m_148306_(target);
			if(this.meleeCooldown > 0) this.meleeCooldown--;
			if(this.castCooldown > 0) this.castCooldown--;
			if(this.pending == null && sees && distSq <= RANGED_RANGE_SQ && this.castCooldown <= 0) {
				// The cooldown is spent even when nothing could be cast, so failed attempts retry
				// every 4 ticks rather than every tick.
				this.castCooldown = CAST_INTERVAL_TICKS;
				MirrorCloneEntity.this.lowerShield();
				if(MirrorCloneEntity.this.useReadyWand(level, target) || MirrorCloneEntity.this.castFromSpellBook(level, target)) {
					if(distSq > MELEE_RANGE_SQ) MirrorCloneEntity.this.m_21573_().m_5624_(target, 1.0D);
					return;
				}
			}
			// Melee cancels any pending draw, stops moving and equips the best weapon. Between
			// swings the shield goes up only while at least SHIELD_RAISE_MIN_GAP ticks remain,
			// e.g. ticks 13 down to 6 of a 13-tick delay.
			if(distSq <= MELEE_RANGE_SQ) {
				this.pending = null;
				MirrorCloneEntity.this.m_21573_().m_26573_();
				int slot = MirrorCloneEntity.this.findBestWeaponSlot(target);
				if(slot >= 0) MirrorCloneEntity.this.holdSlot(slot);
				if(this.meleeCooldown <= 0 && sees) {
					MirrorCloneEntity.this.lowerShield();
					MirrorCloneEntity.this.meleeAttack(level, target);
					this.meleeCooldown = MirrorCloneEntity.this.meleeDelayTicks();
				} else if(this.meleeCooldown >= SHIELD_RAISE_MIN_GAP) MirrorCloneEntity.this.raiseShield();
				return;
			}
			MirrorCloneEntity.this.m_21573_().m_5624_(target, 1.0D);
			if(this.pending != null) {
				continuePending(level, target, sees);
				return;
			}
			if(distSq <= RANGED_RANGE_SQ && sees && startRanged(level, target)) return;
			MirrorCloneEntity.this.raiseShield();
		}

		/**
		 * Gathers usable ranged slots: bows with ammo, crossbows that are loaded or have ammo, and
		 * tridents. Plain tridents always qualify, riptide ones only when the clone is in water or
		 * rain. One is picked uniformly at random.
		 */
		private boolean startRanged(ServerLevel level, LivingEntity target) {
			List<Ranged> kinds = new ArrayList<>();
			List<Integer> slots = new ArrayList<>();
			for(int i = 0; i < MirrorCloneEntity.this.inventory.size(); i++) {
				ItemStack stack = MirrorCloneEntity.this.inventory.get(i);
				if(stack.m_41720_() instanceof BowItem && hasAmmo(level, i)) {
					kinds.add(Ranged.BOW);
					slots.add(i);
				} else if(stack.m_41720_() instanceof CrossbowItem && (CrossbowItem.m_40932_(stack) || hasAmmo(level, i))) {
					kinds.add(Ranged.CROSSBOW);
					slots.add(i);
				} else if(stack.m_41720_() instanceof TridentItem) {
					if(EnchantmentHelper.m_44932_(stack) <= 0) {
						kinds.add(Ranged.TRIDENT);
						slots.add(i);
					} else if(MirrorCloneEntity.this.m_20070_()) {
						kinds.add(Ranged.RIPTIDE);
						slots.add(i);
					}
				}
			}
			if(kinds.isEmpty()) return false;
			int pick = MirrorCloneEntity.this.f_19796_.m_188503_(kinds.size());
			Ranged kind = kinds.get(pick);
			int slot = slots.get(pick);
			MirrorCloneEntity.this.lowerShield();
			MirrorCloneEntity.this.holdSlot(slot);
			// A crossbow that is already loaded fires right away instead of starting a load.
			if(kind == Ranged.CROSSBOW && CrossbowItem.m_40932_(MirrorCloneEntity.this.m_21205_())) {
				MirrorCloneEntity.this.fireCrossbow(level, target);
				return true;
			}
			this.pending = kind;
			this.pendingSlot = slot;
			this.pendingTicks = 0;
			return true;
		}

		/**
		 * Re-selects the pending slot each tick and drops the action if the item there changed. A
		 * bow waits 20 draw ticks (25 for a GreatBow) and a sighted target before releasing with
		 * an arc, so the draw can run longer than needed.
		 */
		private void continuePending(ServerLevel level, LivingEntity target, boolean sees) {
			MirrorCloneEntity.this.holdSlot(this.pendingSlot);
			ItemStack held = MirrorCloneEntity.this.m_21205_();
			this.pendingTicks++;
			switch(this.pending) {
			case BOW:
				if(!(held.m_41720_() instanceof BowItem)) {
					this.pending = null;
					return;
				}
				if(this.pendingTicks >= MirrorCloneEntity.drawTicksFor(held) && sees) {
					MirrorCloneEntity.this.releaseAsProxy(level, arcedAim(MirrorCloneEntity.this, target, held.m_41720_() instanceof com.allenia.goldswands.items.GreatBowItem ? 4.6869D : 3.0D), this.pendingTicks);
					this.pending = null;
				}
				break;
			case CROSSBOW:
				if(!(held.m_41720_() instanceof CrossbowItem)) {
					this.pending = null;
					return;
				}
				// The crossbow is released to load after its charge duration even out of sight,
				// then fires only if it is loaded and the target is seen.
				if(this.pendingTicks >= CrossbowItem.m_40939_(held)) {
					MirrorCloneEntity.this.releaseAsProxy(level, null, this.pendingTicks);
					if(CrossbowItem.m_40932_(MirrorCloneEntity.this.m_21205_()) && sees) MirrorCloneEntity.this.fireCrossbow(level, target);
					this.pending = null;
				}
				break;
			case TRIDENT:
				if(!(held.m_41720_() instanceof TridentItem)) {
					this.pending = null;
					return;
				}
				if(this.pendingTicks >= TRIDENT_CHARGE_TICKS && sees) {
					MirrorCloneEntity.this.releaseAsProxy(level, arcedAim(MirrorCloneEntity.this, target, 2.5D), this.pendingTicks);
					this.pending = null;
				}
				break;
			case RIPTIDE:
				if(!(held.m_41720_() instanceof TridentItem) || !MirrorCloneEntity.this.m_20070_()) {
					this.pending = null;
					return;
				}
				if(this.pendingTicks >= TRIDENT_CHARGE_TICKS) {
					MirrorCloneEntity.this.riptideLunge(target);
					this.pending = null;
				}
				break;
			default:
				this.pending = null;
			}
		}

		/**
		 * Sets heldSlot directly so the proxy's hand holds the candidate without changing the
		 * shown item first. It reports whether the proxy finds a projectile for it, then restores
		 * the shown slot.
		 */
		private boolean hasAmmo(ServerLevel level, int slot) {
			int shown = MirrorCloneEntity.this.heldSlot;
			MirrorCloneEntity.this.heldSlot = slot;
			boolean[] ammo = {false};
			MirrorCloneEntity.this.actAsProxy(level, null, proxy -> ammo[0] = !(proxy.m_6298_(proxy.m_21205_())).m_41619_());
			MirrorCloneEntity.this.holdSlot(shown);
			return ammo[0];
		}

		/**
		 * On stopping, any pending draw is dropped and the clone stops moving, lowers its shield
		 * and shows its idle slot again.
		 */
		public void m_8041_() {
			this.pending = null;
			MirrorCloneEntity.this.m_21573_().m_26573_();
			MirrorCloneEntity.this.lowerShield();
			MirrorCloneEntity.this.holdSlot(MirrorCloneEntity.this.idleSlot);
		}
	}

	/**
	 * Mirrors takeIntoGear's choices without changing anything. It also counts an empty inventory
	 * slot, or a stack of the same item and tags below its max size, as room.
	 */
	private boolean hasRoomFor(ItemStack stack) {
		EquipmentSlot slot = this.m_147233_(stack);
		if(slot.m_20743_() == EquipmentSlot.Type.ARMOR) {
			ItemStack worn = this.m_6844_(slot);
			if(worn.m_41619_() || this.m_7808_(stack, worn)) return true;
		}
		if(stack.canPerformAction(ToolActions.SHIELD_BLOCK)
				&& !this.m_21206_().canPerformAction(ToolActions.SHIELD_BLOCK)) {
			return true;
		}
		if(TomeUtil.isTome(stack.m_41720_()) && this.spellBook.m_41619_()) {
			return true;
		}
		for(ItemStack held : this.inventory) {
			if(held.m_41619_()) return true;
			if(ItemStack.m_150942_(held, stack) && held.m_41613_() < held.m_41741_()) return true;
		}
		return false;
	}

	/**
	 * Only runs with no target, scanning every 10 ticks for the nearest wanted item or ground
	 * arrow within 32 blocks that has a path to it. It keeps walking while the entity is still
	 * wanted and the path is unfinished.
	 */
	class CollectItemsGoal extends Goal {
		private Entity wanted;

		CollectItemsGoal() { this.m_7021_(EnumSet.of(Goal.Flag.MOVE)); }

		/**
		 * Arrows must be stuck in the ground with pickup allowed; thrown tridents are left to
		 * pickUpGroundItems.
		 */
		private boolean isWanted(Entity entity) {
			if(entity.m_213877_()) return false;
			if(entity instanceof ItemEntity item) return MirrorCloneEntity.this.hasRoomFor(item.m_32055_());
			if(entity instanceof AbstractArrow arrow) {
				AbstractArrowPickupAccessor pickup = (AbstractArrowPickupAccessor) arrow;
				return pickup.goldswands$isInGround() && arrow.f_36705_ == AbstractArrow.Pickup.ALLOWED && MirrorCloneEntity.this.hasRoomFor(pickup.goldswands$getPickupItem());
			}
			return false;
		}

		public boolean m_8036_() {
			if(MirrorCloneEntity.this.m_5448_() != null || MirrorCloneEntity.this.f_19797_ % 10 != 0) return false;
			this.wanted = null;
			double best = Double.MAX_VALUE;
			for(Entity entity : MirrorCloneEntity.this.m_9236_().m_6249_(MirrorCloneEntity.this, MirrorCloneEntity.this.m_20191_().m_82400_(TRIDENT_RETRIEVE_RANGE), (ent) -> ent instanceof ItemEntity || ent instanceof AbstractArrow)) {
				double distSq = MirrorCloneEntity.this.m_20280_(entity);
				if(distSq < best && this.isWanted(entity) && MirrorCloneEntity.this.m_21573_().m_6570_(entity, 0) != null) {
					best = distSq;
					this.wanted = entity;
				}
			}
			return this.wanted != null;
		}

		public boolean m_8045_() {
			return this.wanted != null && MirrorCloneEntity.this.m_5448_() == null && this.isWanted(this.wanted) && !MirrorCloneEntity.this.m_21573_().m_26571_();
		}

		public void m_8056_() { MirrorCloneEntity.this.m_21573_().m_5624_(this.wanted, 1.0D); }

		/**
		 * Re-paths every 10 ticks so a moving item entity is still followed.
		 */
		public void m_8037_() { if(MirrorCloneEntity.this.f_19797_ % 10 == 0) MirrorCloneEntity.this.m_21573_().m_5624_(this.wanted, 1.0D); }
	}

	/**
	 * Targets whoever last hurt the leader, if alive, not this clone, valid under the targeting
	 * conditions and within 50 blocks (2500 squared).
	 */
	class DefendOwnerGoal extends TargetGoal {
		private LivingEntity toAttack;

		DefendOwnerGoal() { super(MirrorCloneEntity.this, false); this.m_7021_(EnumSet.of(Goal.Flag.TARGET)); }

		public boolean m_8036_() {
			LivingEntity owner = MirrorCloneEntity.this.getLeader();
			if(owner == null) return false;
			this.toAttack = owner.m_21188_();
			return this.toAttack != null && this.toAttack.m_6084_() && this.toAttack != MirrorCloneEntity.this && this.m_26150_(this.toAttack, TargetingConditions.f_26872_) && MirrorCloneEntity.this.m_20280_(this.toAttack) <= 2500.0D;
		}

		public void m_8056_() {
			MirrorCloneEntity.this.m_6710_(this.toAttack);
			super.m_8056_();
		}

		public boolean m_8045_() {
			LivingEntity current = MirrorCloneEntity.this.m_5448_();
			return current != null && current.m_6084_();
		}
	}

	/**
	 * Targets whatever the leader last hurt, but only within OWNER_ATTACK_MEMORY_TICKS of that hit
	 * and once per hit: the handled timestamp stops the same hit from re-triggering after the
	 * target dies or is dropped.
	 */
	class OwnerAttackGoal extends TargetGoal {
		private LivingEntity toAttack;
		private int handledTimestamp;

		OwnerAttackGoal() { super(MirrorCloneEntity.this, false); this.m_7021_(EnumSet.of(Goal.Flag.TARGET)); }

		public boolean m_8036_() {
			LivingEntity owner = MirrorCloneEntity.this.getLeader();
			if(owner == null) return false;
			this.toAttack = owner.m_21214_();
			int timestamp = owner.m_21215_();
			return timestamp != this.handledTimestamp && owner.f_19797_ - timestamp < OWNER_ATTACK_MEMORY_TICKS && this.toAttack != null && this.toAttack.m_6084_() && this.toAttack != MirrorCloneEntity.this && this.m_26150_(this.toAttack, TargetingConditions.f_26872_) && MirrorCloneEntity.this.m_20280_(this.toAttack) <= 2500.0D;
		}

		public void m_8056_() {
			MirrorCloneEntity.this.m_6710_(this.toAttack);
			LivingEntity owner = MirrorCloneEntity.this.getLeader();
			if(owner != null) this.handledTimestamp = owner.m_21215_();
			super.m_8056_();
		}
	}
}
