// Stand-in for Curios' SlotContext: which slot (id and index) of which entity a stack is in or is tested for.
package top.theillusivec4.curios.api;

import net.minecraft.world.entity.LivingEntity;

public record SlotContext(String identifier, LivingEntity entity, int index, boolean cosmetic, boolean visible) {
}
