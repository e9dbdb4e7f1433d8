// Stand-in for net.minecraft.client.model.BoatModel: skeleton; members are added as the project uses them.
package net.minecraft.client.model;

public class BoatModel {
}
