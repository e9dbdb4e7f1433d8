// Stand-in for net.minecraftforge.event.level.ExplosionEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.level;

public class ExplosionEvent {
    public static class Detonate {
    }
}
