// Stand-in for net.minecraft.network.syncher.SynchedEntityData: skeleton; members are added as the project uses them.
package net.minecraft.network.syncher;

public class SynchedEntityData {
}
