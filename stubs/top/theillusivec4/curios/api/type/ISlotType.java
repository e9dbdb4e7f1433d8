// Stand-in for Curios' ISlotType: a slot kind read from data (id, base size, validator ids).
package top.theillusivec4.curios.api.type;

import java.util.Set;
import net.minecraft.resources.ResourceLocation;

public interface ISlotType {
    String getIdentifier();

    int getSize();

    Set<ResourceLocation> getValidators();
}
