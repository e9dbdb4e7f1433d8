// Stand-in for top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler: skeleton; members are added as the project uses them.
package top.theillusivec4.curios.api.type.inventory;

public class ICurioStacksHandler {
}
