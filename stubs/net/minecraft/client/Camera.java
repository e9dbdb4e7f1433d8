// Stand-in for Minecraft's Camera: follows an entity's eye position (set up by the game renderer each frame).
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private Vec3 position = Vec3.f_82478_;

    public void m_90575_(Entity entity, float partialTick) {
        this.position = entity.m_20299_(partialTick);
    }

    public Vec3 m_90583_() {
        return position;
    }
}
