// Stand-in for Minecraft's FlyingPathNavigation: the plain straight-line PathNavigation.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class FlyingPathNavigation extends PathNavigation {
    public FlyingPathNavigation(Mob mob, Level level) { super(mob, level); }

    /** Door rules only matter to path finding. */
    public void m_26440_(boolean canOpenDoors) {}
    public void m_26443_(boolean canPassDoors) {}
}
