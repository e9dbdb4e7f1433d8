package com.allenia.goldswands.client;

import com.allenia.goldswands.items.RuneArmorTrimEvents;
import com.allenia.goldswands.network.ModNetwork;
import com.allenia.goldswands.network.SpiritJumpUsedPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "goldswands", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public class SpiritJumpClientEvents {
    private static final float JUMP_POWER = 0.42F;
    private static boolean extraJumpAvailable = true;
    /** Jump key state of the previous tick, used to detect the moment the key goes down. */
    private static boolean wasJumpKeyDown = false;
    /** Ground state of the previous tick, so the press that made the ground jump is not reused. */
    private static boolean wasOnGround = false;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null) {
            wasJumpKeyDown = false;
            return;
        }

        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        boolean jumpPressedThisTick = jumpDown && !wasJumpKeyDown;
        wasJumpKeyDown = jumpDown;

        if (player.m_20096_()) {
            extraJumpAvailable = true;
            wasOnGround = true;
            return;
        }
        boolean leftGroundThisTick = wasOnGround;
        wasOnGround = false;

        if (!jumpPressedThisTick || leftGroundThisTick || !extraJumpAvailable) return;
        if (player.m_6069_() || player.m_21255_() || player.m_150110_().f_35935_) return;

        ItemStack boots = player.m_6844_(EquipmentSlot.FEET);
        if (!RuneArmorTrimEvents.SOUL_RUNE_TRIM.equals(RuneArmorTrimEvents.trimmedRuneMaterial(
                player.m_9236_().m_9598_(), boots))) {
            return;
        }

        extraJumpAvailable = false;
        Vec3 motion = player.m_20184_();
        // Replace any falling speed with the full jump speed, so the
        // second jump is as strong as a normal ground jump.
        player.m_20334_(motion.f_82479_, JUMP_POWER, motion.f_82481_);
        player.f_19864_ = true;
        ModNetwork.CHANNEL.sendToServer(new SpiritJumpUsedPacket());
    }

}
