// Stand-in for Minecraft's CommandBuildContext: registry lookups for command arguments.
package net.minecraft.commands;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;

public class CommandBuildContext {
    private final RegistryAccess access;
    public CommandBuildContext(RegistryAccess access) { this.access = access; }
    public <T> HolderLookup<T> m_227133_(ResourceKey<? extends Registry<? extends T>> key) {
        @SuppressWarnings("unchecked") ResourceKey<Registry<T>> k = (ResourceKey<Registry<T>>) (ResourceKey<?>) key;
        return access.m_175515_(k).m_255303_();
    }
}
