// Stand-in for Minecraft's TargetingConditions: range, combat (allies excluded) and custom tests for picking a target; line of sight is not checked (no ray casts).
package net.minecraft.world.entity.ai.targeting;

import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

public class TargetingConditions {
    public static final TargetingConditions f_26872_ = m_148352_();
    private final boolean isCombat;
    private double range = -1.0;
    @Nullable private Predicate<LivingEntity> selector;

    private TargetingConditions(boolean isCombat) { this.isCombat = isCombat; }

    public static TargetingConditions m_148352_() { return new TargetingConditions(true); }
    public static TargetingConditions m_148353_() { return new TargetingConditions(false); }

    public TargetingConditions m_26883_(double range) { this.range = range; return this; }
    /** Line of sight and invisibility are never checked here, so these only return the conditions. */
    public TargetingConditions m_148355_() { return this; }
    public TargetingConditions m_26893_() { return this; }
    public TargetingConditions m_26888_(@Nullable Predicate<LivingEntity> selector) { this.selector = selector; return this; }

    public boolean m_26885_(@Nullable LivingEntity attacker, LivingEntity target) {
        if (attacker == target || !target.m_6084_() || target.m_5833_()) return false;
        if (selector != null && !selector.test(target)) return false;
        if (attacker != null) {
            if (isCombat && (!attacker.m_6779_(target) || attacker.m_7307_(target))) return false;
            if (range > 0.0 && attacker.m_20280_(target) > range * range) return false;
        } else if (isCombat && target instanceof net.minecraft.world.entity.player.Player p && p.m_150110_().f_35934_) {
            return false;
        }
        return true;
    }
}
