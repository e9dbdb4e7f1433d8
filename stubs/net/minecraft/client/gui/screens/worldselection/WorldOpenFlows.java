// Stand-in for Minecraft's WorldOpenFlows: creating a new save from the client is not part of the stand-in and fails plainly.
package net.minecraft.client.gui.screens.worldselection;

import java.util.function.Function;
import net.minecraft.client.Minecraft;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;

public class WorldOpenFlows {
    public WorldOpenFlows(Minecraft minecraft) {
    }

    public void m_233157_(String levelId, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, ?> dimensions) {
        throw new UnsupportedOperationException("The stand-in client cannot create a new save: " + levelId);
    }
}
