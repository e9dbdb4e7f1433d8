// Stand-in for net.minecraft.client.model.BookModel: skeleton; members are added as the project uses them.
package net.minecraft.client.model;

public class BookModel {
}
