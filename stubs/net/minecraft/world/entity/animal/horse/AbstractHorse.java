// Stand-in for Minecraft's AbstractHorse: an Animal with a tamed flag and owner; no riding or inventory.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public abstract class AbstractHorse extends Animal implements net.minecraft.world.entity.OwnableEntity {
    protected AbstractHorse(EntityType<? extends AbstractHorse> type, Level level) {
        super(type, level);
    }

    /**
     * Nothing here sets these, so they stay null and false, unlike the game's.
     */
    @javax.annotation.Nullable private java.util.UUID owner;
    private boolean tamed;

    public boolean m_30614_() { return tamed; }
    public boolean isTamed() { return m_30614_(); }
    @javax.annotation.Nullable @Override public java.util.UUID m_21805_() { return owner; }
    @javax.annotation.Nullable public java.util.UUID getOwnerUUID() { return m_21805_(); }
}
