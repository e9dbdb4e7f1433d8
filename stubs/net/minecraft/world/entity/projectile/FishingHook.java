// Stand-in for Minecraft's FishingHook: a hook owned by a player, with luck and lure; no fishing, water or loot.
package net.minecraft.world.entity.projectile;

import javax.annotation.Nullable;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FishingHook extends Projectile {
    private static final EntityType<FishingHook> TYPE = EntityType.Builder.<FishingHook>m_20704_(FishingHook::new, net.minecraft.world.entity.MobCategory.MISC).m_20699_(0.25F, 0.25F).m_20712_("fishing_bobber");
    protected final int luck, lureSpeed;

    public FishingHook(EntityType<? extends FishingHook> type, Level level) { this(type, level, 0, 0); }

    public FishingHook(EntityType<? extends FishingHook> type, Level level, int luck, int lureSpeed) {
        super(type, level);
        this.luck = Math.max(0, luck);
        this.lureSpeed = Math.max(0, lureSpeed);
    }

    public FishingHook(Player player, Level level, int luck, int lureSpeed) {
        this(TYPE, level, luck, lureSpeed);
        m_5602_(player);
        m_7678_(player.m_20185_(), player.m_20188_(), player.m_20189_(), player.m_146908_(), player.m_146909_());
    }

    @Override public void m_5602_(@Nullable net.minecraft.world.entity.Entity owner) {
        super.m_5602_(owner);
        if (owner instanceof Player p) p.f_36083_ = this;
    }

    @Nullable public Player m_37168_() { return m_19749_() instanceof Player p ? p : null; }

    /** Reeling in: nothing is hooked or caught here, so it only removes the hook. */
    public int m_37156_(ItemStack rod) {
        m_146870_();
        return 0;
    }

    /** A removed hook is no longer its owner's. */
    @Override public void m_142687_(net.minecraft.world.entity.Entity.RemovalReason reason) {
        Player owner = m_37168_();
        if (owner != null && owner.f_36083_ == this) owner.f_36083_ = null;
        super.m_142687_(reason);
    }

    @Override public void m_8119_() {
        super.m_8119_();
        m_6034_(m_20185_() + m_20184_().f_82479_, m_20186_() + m_20184_().f_82480_, m_20189_() + m_20184_().f_82481_);
    }
}
