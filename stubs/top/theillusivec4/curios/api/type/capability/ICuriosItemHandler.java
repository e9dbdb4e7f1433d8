// Stand-in for top.theillusivec4.curios.api.type.capability.ICuriosItemHandler: skeleton; members are added as the project uses them.
package top.theillusivec4.curios.api.type.capability;

public class ICuriosItemHandler {
}
