// Stand-in for net.minecraftforge.api.distmarker.OnlyIn: skeleton; members are added as the project uses them.
package net.minecraftforge.api.distmarker;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface OnlyIn {
}
