// Stand-in for Minecraft's ThrownTrident: an arrow carrying its trident stack; loyalty and foil kept in synced data; hits once, then drops.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class ThrownTrident extends AbstractArrow {
    private static final EntityType<ThrownTrident> TYPE = EntityType.Builder.<ThrownTrident>m_20704_(ThrownTrident::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.5F, 0.5F).m_20712_("trident");
    private static final EntityDataAccessor<Byte> f_37558_ = SynchedEntityData.m_135353_(ThrownTrident.class, EntityDataSerializers.f_135027_);
    private static final EntityDataAccessor<Boolean> f_37554_ = SynchedEntityData.m_135353_(ThrownTrident.class, EntityDataSerializers.f_135035_);
    private ItemStack f_37555_ = new ItemStack(Items.f_42713_);
    private boolean f_37556_;

    public ThrownTrident(EntityType<? extends ThrownTrident> type, Level level) { super(type, level); }

    public ThrownTrident(Level level, LivingEntity shooter, ItemStack stack) {
        super(TYPE, shooter, level);
        // The game also writes the stack's loyalty level and foil into the synced data here; in
        // this stub they keep their defined 0 and false.
        f_37555_ = stack.m_41777_();
    }

    @Override protected void m_8097_() {
        f_19804_.m_135372_(f_37558_, (byte) 0);
        f_19804_.m_135372_(f_37554_, false);
    }

    @Override protected ItemStack m_7941_() { return f_37555_.m_41777_(); }
    public boolean m_150194_() { return net.minecraft.world.item.enchantment.EnchantmentHelper.m_44843_(net.minecraft.world.item.enchantment.Enchantments.f_44958_, f_37555_) > 0; }

    /** As the game's findHitEntity: once the trident has dealt damage it hits no further entity. */
    @Override protected boolean m_5603_(Entity target) { return !f_37556_ && super.m_5603_(target); }

    @Override protected void m_5790_(EntityHitResult result) {
        if (f_37556_) return;
        Entity target = result.m_82443_();
        Entity owner = m_19749_();
        f_37556_ = true;
        // Damage is a fixed 8 here; the game adds the trident's enchantment damage bonus against a
        // living target, runs the post-hurt enchantment effects and, with channeling, can strike
        // lightning.
        if (target.m_6469_(m_269291_().m_269525_(this, owner == null ? this : owner), 8.0F) && owner instanceof LivingEntity living) living.m_21335_(target);
        m_20256_(m_20184_().m_82542_(-0.01, -0.1, -0.01));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128425_("Trident", 10)) f_37555_ = ItemStack.m_41712_(tag.m_128469_("Trident"));
        f_37556_ = tag.m_128471_("DealtDamage");
    }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128365_("Trident", f_37555_.m_41739_(new CompoundTag()));
        tag.m_128379_("DealtDamage", f_37556_);
    }
}
