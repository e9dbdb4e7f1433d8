// Stand-in for Minecraft's EnderDragonPhase: the dragon's phase kinds, each making its phase instance.
package net.minecraft.world.entity.boss.enderdragon.phases;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;

public class EnderDragonPhase<T extends DragonPhaseInstance> {
    private static final List<EnderDragonPhase<?>> PHASES = new ArrayList<>();
    public static final EnderDragonPhase<Plain> f_31377_ = plain("HoldingPattern", false);
    public static final EnderDragonPhase<DragonStrafePlayerPhase> f_31378_ = create(DragonStrafePlayerPhase::new, "StrafePlayer");
    public static final EnderDragonPhase<Plain> f_31379_ = plain("LandingApproach", false);
    public static final EnderDragonPhase<Plain> f_31380_ = plain("Landing", false);
    public static final EnderDragonPhase<Plain> f_31381_ = plain("Takeoff", false);
    public static final EnderDragonPhase<Plain> f_31382_ = plain("SittingFlaming", true);
    public static final EnderDragonPhase<Plain> f_31383_ = plain("SittingScanning", true);
    public static final EnderDragonPhase<Plain> f_31384_ = plain("SittingAttacking", true);
    public static final EnderDragonPhase<DragonChargePlayerPhase> f_31385_ = create(DragonChargePlayerPhase::new, "ChargingPlayer");
    public static final EnderDragonPhase<Plain> f_31386_ = plain("Dying", false);
    public static final EnderDragonPhase<Plain> f_31387_ = plain("Hover", false);

    private final Function<EnderDragon, T> factory;
    private final int id;
    private final String name;

    private EnderDragonPhase(int id, Function<EnderDragon, T> factory, String name) {
        this.id = id;
        this.factory = factory;
        this.name = name;
    }

    private static <T extends DragonPhaseInstance> EnderDragonPhase<T> create(Function<EnderDragon, T> factory, String name) {
        EnderDragonPhase<T> phase = new EnderDragonPhase<>(PHASES.size(), factory, name);
        PHASES.add(phase);
        return phase;
    }

    /**
     * Each plain kind makes a Plain that does nothing and flies at the default 0.6, unlike the
     * game's own class for each phase; ids still follow the game's order.
     */
    private static EnderDragonPhase<Plain> plain(String name, boolean sitting) {
        EnderDragonPhase<Plain>[] self = new EnderDragonPhase[1];
        self[0] = create(d -> new Plain(d, self[0], sitting), name);
        return self[0];
    }

    public T m_31392_(EnderDragon dragon) { return factory.apply(dragon); }

    @Override public String toString() { return name + " (#" + id + ")"; }

    /** A phase with no behaviour of its own here (the game's flight paths are not rebuilt). */
    public static class Plain extends AbstractDragonPhaseInstance {
        private final EnderDragonPhase<Plain> phase;
        private final boolean sitting;

        Plain(EnderDragon dragon, EnderDragonPhase<Plain> phase, boolean sitting) {
            super(dragon);
            this.phase = phase;
            this.sitting = sitting;
        }

        @Override public boolean m_7080_() { return sitting; }
        @Override public EnderDragonPhase<Plain> m_7309_() { return phase; }
    }
}
