// Stand-in for Minecraft's ItemEntity: a dropped stack with pickup delay, age, owner and thrower; each tick it falls 0.04 unless it has no gravity, moves plainly by its motion and slows by the air's drag (0.98) or on the ground the block's friction × 0.98 sideways (landing stops the fall); a touching player picks it up (firing Forge's EntityItemPickupEvent); destroyed by damage, it tells its item; no merging.
package net.minecraft.world.entity.item;

import java.util.UUID;
import javax.annotation.Nullable;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity implements net.minecraft.world.entity.TraceableEntity {
    private static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>m_20704_(ItemEntity::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("item");
    private ItemStack item = ItemStack.f_41583_;
    private int age, pickupDelay;
    @Nullable private UUID thrower, target;
    public int lifespan = 6000;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        m_6034_(x, y, z);
        m_32045_(stack);
    }

    public ItemStack m_32055_() { return item; }
    public ItemStack getItem() { return m_32055_(); }
    public void m_32045_(ItemStack stack) { this.item = stack; }
    public void m_32060_() { pickupDelay = 10; }
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public boolean m_32063_() { return pickupDelay > 0; }
    public void m_32062_() { pickupDelay = 32767; }
    public int m_32059_() { return age; }
    @Nullable public Entity m_19749_() { return thrower == null || !(m_9236_() instanceof net.minecraft.server.level.ServerLevel sl) ? null : sl.m_8791_(thrower); }
    public void m_266426_(@Nullable UUID target) { this.target = target; }
    public void m_32052_(@Nullable UUID thrower) { this.thrower = thrower; }
    public void m_149678_() { age = -32768; }
    @Nullable public Entity getOwner() { return m_19749_(); }

    private int health = 5;

    /** Damage wears the item down and, at 0, tells the item (its onDestroyed) and removes it, as the game does. */
    @Override public boolean m_6469_(net.minecraft.world.damagesource.DamageSource source, float amount) {
        if (m_6673_(source) || m_9236_().f_46443_) return false;
        health = (int) (health - amount);
        if (health <= 0) { item.m_41720_().m_142023_(this); m_146870_(); }
        return true;
    }

    /** A player touching the item picks it up once the delay is over: Forge's EntityItemPickupEvent first (canceled: no pickup; ALLOW: even an item meant for another), then as much as fits goes into the inventory. */
    @Override public void m_6123_(net.minecraft.world.entity.player.Player player) {
        if (m_9236_().f_46443_ || pickupDelay > 0) return;
        net.minecraftforge.event.entity.player.EntityItemPickupEvent event = new net.minecraftforge.event.entity.player.EntityItemPickupEvent(player, this);
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(event)) return;
        int count = item.m_41613_();
        boolean allowed = event.getResult() == net.minecraftforge.eventbus.api.Event.Result.ALLOW || target == null || target.equals(player.m_20148_());
        if (!allowed || !player.m_150109_().m_36054_(item)) return;
        player.m_7938_(this, count);
        if (item.m_41619_()) m_146870_();
    }

    /** The game's item tick: the pickup delay counts down, the item falls, moves by its motion and slows, and ages. */
    @Override public void m_8119_() {
        super.m_8119_();
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
        net.minecraft.world.phys.Vec3 v = m_20184_();
        if (!m_20068_()) m_20334_(v.f_82479_, v.f_82480_ - 0.04, v.f_82481_);
        m_6478_(net.minecraft.world.entity.MoverType.SELF, m_20184_());
        double drag = groundFriction() * 0.98;
        v = m_20184_();
        m_20334_(v.f_82479_ * drag, v.f_82480_ * 0.98, v.f_82481_ * drag);
        if (age != -32768) age++;
        if (!m_9236_().f_46443_ && age >= lifespan) m_146870_();
    }

    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128376_("Age", (short) age);
        tag.m_128376_("PickupDelay", (short) pickupDelay);
        tag.m_128405_("Lifespan", lifespan);
        if (thrower != null) tag.m_128362_("Thrower", thrower);
        if (target != null) tag.m_128362_("Owner", target);
        if (!item.m_41619_()) tag.m_128365_("Item", item.m_41739_(new CompoundTag()));
    }

    @Override protected void m_7378_(CompoundTag tag) {
        age = tag.m_128448_("Age");
        if (tag.m_128441_("PickupDelay")) pickupDelay = tag.m_128448_("PickupDelay");
        if (tag.m_128441_("Lifespan")) lifespan = tag.m_128451_("Lifespan");
        if (tag.m_128403_("Thrower")) thrower = tag.m_128342_("Thrower");
        if (tag.m_128403_("Owner")) target = tag.m_128342_("Owner");
        m_32045_(ItemStack.m_41712_(tag.m_128469_("Item")));
        if (item.m_41619_()) m_146870_();
    }
}
