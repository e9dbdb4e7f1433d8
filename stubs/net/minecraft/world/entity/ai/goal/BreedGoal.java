// Stand-in for Minecraft's BreedGoal: an animal in love goes to the nearest other animal of its kind in love within 8 blocks and, after 60 ticks, breeds with it once within 3 blocks.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import javax.annotation.Nullable;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.level.Level;

public class BreedGoal extends Goal {
    private static final TargetingConditions PARTNER_TARGETING = TargetingConditions.m_148353_().m_26883_(8.0).m_148355_();
    protected final Animal animal;
    protected final Level level;
    @Nullable protected Animal partner;
    private final double speed;
    private int loveTime;

    public BreedGoal(Animal animal, double speed) {
        this.animal = animal;
        this.level = animal.m_9236_();
        this.speed = speed;
        m_7021_(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    @Override public boolean m_8036_() {
        if (!animal.m_27593_()) return false;
        partner = null;
        for (Animal a : level.m_45971_(animal.getClass(), PARTNER_TARGETING, animal, animal.m_20191_().m_82400_(8.0)))
            if (animal.m_7848_(a) && (partner == null || animal.m_20280_(a) < animal.m_20280_(partner))) partner = a;
        return partner != null;
    }

    // Goals tick every game tick here (the game's every other), so its 60 goal ticks before giving up are 120.
    @Override public boolean m_8045_() { return partner.m_6084_() && partner.m_27593_() && loveTime < 120; }
    @Override public void m_8041_() { partner = null; loveTime = 0; }

    @Override public void m_8037_() {
        animal.m_21563_().m_24960_(partner, 10.0F, animal.m_8132_());
        animal.m_21573_().m_5624_(partner, speed);
        if (++loveTime >= 60 && animal.m_20280_(partner) < 9.0) animal.m_27563_((ServerLevel) level, partner);
    }
}
