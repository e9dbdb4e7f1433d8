// Stand-in for net.minecraftforge.eventbus.api.SubscribeEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.eventbus.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface SubscribeEvent {
}
