// Stand-in for net.minecraftforge.fml.common.Mod: skeleton; members are added as the project uses them.
package net.minecraftforge.fml.common;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Mod {
}
