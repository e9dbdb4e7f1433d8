// Stand-in for net.minecraft.world.level.portal.PortalInfo: skeleton; members are added as the project uses them.
package net.minecraft.world.level.portal;

public class PortalInfo {
}
