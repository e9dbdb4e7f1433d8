// Stand-in for net.minecraft.util.valueproviders.UniformInt: skeleton; members are added as the project uses them.
package net.minecraft.util.valueproviders;

public class UniformInt {
}
