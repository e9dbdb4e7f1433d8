// Stand-in for Minecraft's CriterionTrigger: an advancement trigger by id.
package net.minecraft.advancements;

import net.minecraft.resources.ResourceLocation;

public interface CriterionTrigger {
    ResourceLocation m_7295_();
}
