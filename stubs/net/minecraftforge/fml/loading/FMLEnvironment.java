// Stand-in for Forge's FMLEnvironment: the running Dist (CLIENT by default, as the start runs a client with an integrated server) and the production flag.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    public static Dist dist = Dist.CLIENT;
    public static boolean production = true;
}
