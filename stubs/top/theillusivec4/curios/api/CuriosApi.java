// Stand-in for top.theillusivec4.curios.api.CuriosApi: skeleton; members are added as the project uses them.
package top.theillusivec4.curios.api;

public class CuriosApi {
}
