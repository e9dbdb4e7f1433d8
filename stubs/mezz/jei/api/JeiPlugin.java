// Stand-in for mezz.jei.api.JeiPlugin: skeleton; members are added as the project uses them.
package mezz.jei.api;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface JeiPlugin {
}
