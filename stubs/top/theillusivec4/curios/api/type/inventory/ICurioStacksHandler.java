// Stand-in for Curios' ICurioStacksHandler: one slot kind of an entity (stacks, size, slot modifiers).
package top.theillusivec4.curios.api.type.inventory;

import java.util.Map;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public interface ICurioStacksHandler {
    IDynamicStackHandler getStacks();

    int getSlots();

    String getIdentifier();

    Map<UUID, AttributeModifier> getModifiers();

    void addPermanentModifier(AttributeModifier modifier);
}
