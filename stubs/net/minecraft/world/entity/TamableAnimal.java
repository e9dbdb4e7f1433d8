// Stand-in for Minecraft's TamableAnimal: an Animal with a tame flag, an owner and a sit order, kept in synced data and NBT; allied to its owner.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
    protected static final EntityDataAccessor<Byte> f_21798_ = SynchedEntityData.m_135353_(TamableAnimal.class, EntityDataSerializers.f_135027_);
    protected static final EntityDataAccessor<Optional<UUID>> f_21799_ = SynchedEntityData.m_135353_(TamableAnimal.class, EntityDataSerializers.f_135041_);
    private boolean orderedToSit;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override protected void m_8097_() {
        super.m_8097_();
        f_19804_.m_135372_(f_21798_, (byte) 0);
        f_19804_.m_135372_(f_21799_, Optional.empty());
    }

    public boolean m_21824_() { return (f_19804_.m_135370_(f_21798_) & 4) != 0; }
    /**
     * Only the bit changes here; the game's setter also calls a hook that subclasses use to
     * rearrange their goals.
     */
    public void m_7105_(boolean tame) { flag(4, tame); }
    private void flag(int bit, boolean on) {
        byte b = f_19804_.m_135370_(f_21798_);
        f_19804_.m_135381_(f_21798_, (byte) (on ? b | bit : b & ~bit));
    }

    @Nullable @Override public UUID m_21805_() { return f_19804_.m_135370_(f_21799_).orElse(null); }
    public void m_21816_(@Nullable UUID owner) { f_19804_.m_135381_(f_21799_, Optional.ofNullable(owner)); }
    /**
     * No taming advancement is triggered here, unlike the game, which triggers one for a server
     * player.
     */
    public void m_21828_(Player player) {
        m_7105_(true);
        m_21816_(player.m_20148_());
    }
    public void tame(Player player) { m_21828_(player); }
    public boolean m_21830_(LivingEntity entity) { return entity == m_269323_(); }
    public boolean isOwnedBy(LivingEntity entity) { return m_21830_(entity); }
    /** A tame animal is allied to its owner and to the owner's allies. */
    @Override public boolean m_7307_(Entity entity) {
        if (m_21824_()) {
            LivingEntity owner = m_269323_();
            if (entity == owner) return true;
            if (owner != null) return owner.m_7307_(entity);
        }
        return super.m_7307_(entity);
    }
    public boolean m_21827_() { return orderedToSit; }
    public void m_21839_(boolean sit) { orderedToSit = sit; }

    @Override protected void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (m_21805_() != null) tag.m_128362_("Owner", m_21805_());
        tag.m_128379_("Sitting", orderedToSit);
    }

    @Override protected void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) { m_21816_(tag.m_128342_("Owner")); m_7105_(true); }
        else { m_21816_(null); m_7105_(false); }
        // The game also copies the sit order into the sitting pose on load, which this stub does
        // not keep.
        orderedToSit = tag.m_128471_("Sitting");
    }
}
