// Stand-in for Forge's @HasResult: marks an event class (and its subclasses) as carrying a Result.
package net.minecraftforge.eventbus.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
@java.lang.annotation.Target(java.lang.annotation.ElementType.TYPE)
public @interface HasResult {
}
