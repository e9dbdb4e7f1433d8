/*
 * Grants mid-air extra jumps on the client. Each END client tick it tracks the rising edge of the
 * jump key and the previous tick's ground state, and resets the used count while grounded or in
 * any other reset state. Otherwise each fresh press spends one jump: it overwrites vertical
 * velocity, spawns particles and notifies the server. It runs at HIGH priority and stores the jump
 * tick in jumpedAt, so the glide handler, reading jumpedThisTick on the same tick, does not also
 * start a glide from that press.
 */
package com.allenia.goldswands.client;

import com.allenia.goldswands.items.DragonArmorEvents;
import com.allenia.goldswands.network.DragonArmorJumpPacket;
import com.allenia.goldswands.network.ModNetwork;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side air jump for dragon armor. While airborne (not in water or lava, not climbing),
 * a fresh jump press grants up to {@link DragonArmorEvents#airJumps} extra jumps; the count
 * resets once the player is back on the ground, in water or lava, or climbing. The jump
 * impulse is issued client-side so the hop fires instantly, and a small packet tells the
 * server about it.
 */
@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class DragonArmorJumpClient {

    private DragonArmorJumpClient() {}

    /**
     * Jump key state from the previous tick, so only a press that was up last tick counts as a new
     * tap.
     */
    private static boolean prevJumping = false;
    /**
     * Starts true so the first airborne tick after loading can never spend a jump.
     */
    private static boolean wasOnGround = true;
    /** Extra jumps used since the count was last reset. */
    private static int used = 0;
    /** Game tick the armored jump fired, so DragonFlightClientEvents can suppress gliding on that same input. */
    private static long jumpedAt = -1L;

    /** True if the player's armored jump fired this tick (so the glide hook ignores that input). */
    public static boolean jumpedThisTick(LocalPlayer p) {
        // Compared with the current level game time, so it is true only during the tick the jump
        // fired.
        return jumpedAt == p.m_9236_().m_46467_();
    }

    @SubscribeEvent(priority = EventPriority.HIGH)
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        LocalPlayer p = Minecraft.m_91087_().f_91074_;
        if (p == null) return;

        boolean jumping = p.f_108618_.f_108572_;
        boolean edge = jumping && !prevJumping;
        prevJumping = jumping;
        boolean onGround = p.m_20096_();
        boolean groundedBefore = wasOnGround;
        wasOnGround = onGround;

        if (onGround || p.m_20069_() || p.m_20077_() || p.m_6147_()) {
            used = 0;
            return;
        }
        // A press on the tick right after leaving the ground is the ground jump itself, so it is
        // skipped.
        if (!edge || groundedBefore) return; // need a fresh tap, and not straight off the ground
        // If airJumps returns 2, the third and later presses stop here until the next reset.
        if (used >= DragonArmorEvents.airJumps(p)) return; // no air jumps left
        if (p.m_150110_().f_35935_ || p.m_21255_() || p.m_20159_() || p.m_21023_(MobEffects.f_19620_)) return;

        // Base 0.42 plus 0.1 per effect level; an amplifier of 1 gives 0.42 + 0.1 × 2 = 0.62.
        double jump = 0.42D + (p.m_21023_(MobEffects.f_19603_)
                ? 0.1D * (p.m_21124_(MobEffects.f_19603_).m_19564_() + 1) : 0.0D);
        Vec3 mv = p.m_20184_();
        // Horizontal velocity is kept and only the vertical part is replaced, which cancels any
        // fall speed.
        p.m_20334_(mv.f_82479_, jump, mv.f_82481_);
        p.m_183634_();
        used++;
        jumpedAt = p.m_9236_().m_46467_();

        // client-side particle puff for the air jump.
        for (int i = 0; i < 8; i++) {
            p.m_9236_().m_7106_(ParticleTypes.f_123799_, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                    (Math.random() - 0.5D) * 0.2D, -0.05D, (Math.random() - 0.5D) * 0.2D);
        }
        // tell the server the air jump happened.
        ModNetwork.CHANNEL.sendToServer(new DragonArmorJumpPacket());
    }
}
