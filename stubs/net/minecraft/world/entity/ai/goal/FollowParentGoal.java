// Stand-in for Minecraft's FollowParentGoal: an Animal goal; breeding partners and parents are not searched here, so it never starts.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.animal.Animal;

public class FollowParentGoal extends Goal {
    protected final Animal animal;

    public FollowParentGoal(Animal animal, double speed) { this.animal = animal; }

    @Override public boolean m_8036_() { return false; }
}
