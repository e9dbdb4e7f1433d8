// Stand-in for Minecraft's GameEventTags: the gameevent tag keys the project names. No vanilla tag data ships here, so these tags hold what the registry binds to them; keys not known by their game id are named after their field.
package net.minecraft.tags;

import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class GameEventTags {
    private static final ResourceKey<Registry<GameEvent>> REGISTRY = ResourceKey.m_135788_(new ResourceLocation("game_event"));
    public static final TagKey<GameEvent> f_144303_ = TagKey.m_203882_(REGISTRY, new ResourceLocation("minecraft", "f_144303_"));
}
