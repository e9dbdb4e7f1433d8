/*
 * A slow wandering mob that can be opened once by interaction. On the server, opening sets the
 * synced OPENED flag, plays a sound and drops the stacks rolled from the LOOT table; later
 * interactions pass. A shell marked as a mimic, whether by a one-in-MIMIC_CHANCE roll in the spawn
 * hook or through setMimic, instead calls MimicEvents.spring and does not set OPENED here. Both
 * flags are written to and read from NBT, so a reloaded shell keeps its state.
 */
package com.allenia.goldswands.entity;

import com.allenia.goldswands.advancement.ModAdvancements;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;

import org.jetbrains.annotations.Nullable;

/**
 * Wandering Shell: a wandering shell creature. Right-clicking opens it once and
 * drops loot from its loot table; some shells are mimics that spring instead.
 */
public class WanderingShell extends PathfinderMob {

    /**
     * Registered against this class so the opened state reaches clients; it gets its default in
     * the data-definition override below and must be defined there before isOpened reads it.
     */
    private static final EntityDataAccessor<Boolean> OPENED =
            SynchedEntityData.m_135353_(WanderingShell.class, EntityDataSerializers.f_135035_);

    /** Loot table rolled when the shell is opened. */
    private static final ResourceLocation LOOT = new ResourceLocation("goldswands", "entities/wandering_shell_open");

    /** 1-in-5 chance this shell is a mimic, rolled in finalizeSpawn. */
    private static final int MIMIC_CHANCE = 5;
    /**
     * Held only on the server side of this object and not synced; it is set by the spawn roll,
     * setMimic or load, and stays false for shells that get none of these.
     */
    private boolean mimic = false;

    public WanderingShell(EntityType<? extends WanderingShell> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.12D)
                .m_22268_(Attributes.f_22284_, 10.0D);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        // Every shell starts closed; loading then overwrites this from the "Opened" key.
        this.f_19804_.m_135372_(OPENED, false);
    }

    public boolean isOpened() { return this.f_19804_.m_135370_(OPENED); }

    @Override
    protected void m_8099_() {
        // Lower numbers take priority: strolling with a 0.02 chance per check, looking at players
        // within 6 blocks, then idle looking.
        this.f_21345_.m_25352_(1, new WaterAvoidingRandomStrollGoal(this, 1.0D, 0.02f));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 6.0f));
        this.f_21345_.m_25352_(3, new RandomLookAroundGoal(this));
    }

    @Override
    public SpawnGroupData m_6518_(ServerLevelAccessor level, DifficultyInstance difficulty,
                                        MobSpawnType reason, @Nullable SpawnGroupData data,
                                        @Nullable CompoundTag tag) {
        // Roll 1-in-5 to be a mimic.
        this.mimic = this.f_19796_.m_188503_(MIMIC_CHANCE) == 0;
        // The roll happens only for shells passing through this spawn hook; m_188503_(5) == 0
        // matches one of the five values 0..4.
        return super.m_6518_(level, difficulty, reason, data, tag);
    }

    /** True for the mimic variant; until sprung it is just a normal shell. */
    public boolean isMimic() { return mimic; }
    /**
     * The value given here is saved under "Mimic" and so survives reloads.
     */
    public void setMimic(boolean m) { this.mimic = m; }

    @Override
    protected InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Once opened, clicks fall through, so loot drops at most once per shell.
        if (isOpened()) return InteractionResult.PASS;
        // Opening any shell counts for the advancement, mimic or not.
        if (!this.m_9236_().m_5776_()) ModAdvancements.award(player, "shell_game", "done");
        if (mimic) {
            // Spring the mimic.
            if (this.m_9236_() instanceof ServerLevel sl) MimicEvents.spring(this, sl, player);
            // Returning here keeps a mimic away from the loot code below, so it never drops the
            // shell's loot or sets OPENED in this method.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (this.m_9236_() instanceof ServerLevel sl) {
            // The flag is set before the loot roll, and as synced data it also marks the shell
            // opened on clients.
            this.f_19804_.m_135381_(OPENED, true);
            this.m_5496_(SoundEvents.f_12416_, 1f, 1f);

            // The loot context carries this entity and its position, under the parameter set the
            // table is rolled with.
            LootParams params = new LootParams.Builder(sl)
                    .m_287286_(LootContextParams.f_81455_, this)
                    .m_287286_(LootContextParams.f_81460_, this.m_20182_())
                    .m_287235_(LootContextParamSets.f_81416_);
            var table = sl.m_7654_().m_278653_().m_278676_(LOOT);
            // Each rolled stack is dropped separately with a 0.8 offset.
            for (ItemStack stack : table.m_287195_(params)) {
                this.m_5552_(stack, 0.8F);
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    @Override
    protected SoundEvent m_7515_() {
        return SoundEvents.f_12407_;
    }
    @Override
    protected SoundEvent m_7975_(DamageSource src) {
        return SoundEvents.f_12415_;
    }
    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12413_;
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Save and load use the same keys; a missing key reads as false, so older saves load as
        // closed, non-mimic shells.
        tag.m_128379_("Opened", isOpened());
        tag.m_128379_("Mimic", mimic);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.f_19804_.m_135381_(OPENED, tag.m_128471_("Opened"));
        this.mimic = tag.m_128471_("Mimic");
    }
}
