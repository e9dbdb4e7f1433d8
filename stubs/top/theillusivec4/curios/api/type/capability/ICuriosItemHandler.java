// Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory, its slot kinds by id.
package top.theillusivec4.curios.api.type.capability;

import com.google.common.collect.Multimap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;

public interface ICuriosItemHandler {
    Map<String, ICurioStacksHandler> getCurios();

    Optional<ICurioStacksHandler> getStacksHandler(String identifier);

    /** Slot modifiers of every slot kind, keyed by slot id. */
    Multimap<String, AttributeModifier> getModifiers();

    void addPermanentSlotModifier(String slot, UUID uuid, String name, double amount, AttributeModifier.Operation operation);
}
