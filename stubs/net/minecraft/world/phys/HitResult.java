// Stand-in for Minecraft's HitResult: where a ray or look hit, and of what type.
package net.minecraft.world.phys;



public abstract class HitResult {
    protected final Vec3 f_82445_;
    protected HitResult(Vec3 location) { this.f_82445_ = location; }
    public Vec3 m_82450_() { return f_82445_; }
    public Vec3 getLocation() { return m_82450_(); }
    public abstract Type m_6662_();
    public Type getType() { return m_6662_(); }


    public enum Type { MISS, BLOCK, ENTITY }
}
