// Stand-in for net.minecraftforge.event.brewing.PlayerBrewedPotionEvent: skeleton; members are added as the project uses them.
package net.minecraftforge.event.brewing;

public class PlayerBrewedPotionEvent {
}
