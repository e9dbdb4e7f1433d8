// Stand-in for Minecraft's client entry point: applies the mods' mixins through the game class loader, then plays one windowless session (LocalGame) from standard input.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import net.minecraftforge.fml.loading.mixin.MixinClassLoader;

public class Main {
    /** Loaded by the plain class loader: hands over to {@link #start} in the game class loader, where mixins apply. */
    public static void main(String[] args) throws Exception {
        MixinClassLoader.run(Main.class.getName(), "start", args);
    }

    /** Optional {@code --gameDir <dir>} (default {@code run}; the game's and the mod's files go there); then one line of standard input per action until {@code quit} or end of input. */
    public static void start(String[] args) throws Exception {
        File gameDir = new File(args.length > 1 && args[0].equals("--gameDir") ? args[1] : "run");
        LocalGame game = LocalGame.open(gameDir);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        System.out.println("Ready: /<command>, give <item>[{nbt}] [count], respawn, use, useon <x> <y> <z> [face] [u v], attack <entity id, type or player>, key <mapping>, tick [n], slot <0-8>, swap, look <yaw> <pitch>, sneak on|off, hold <mapping>, release <mapping>, bind <mapping> <key>, stopuse, useentity <entity id, type or player>, leftclick, hit <x> <y> <z>, break <x> <y> <z>, drop, chat <message>, login <name>, as <name> <line>, logout <name>"
                + ", inventory, tab <tab id>, click <slot> [button] [shift], clickat <x> <y> [button], button <label>, type [n] <text>, close, curios <slot id>, mouse <dx> <dy>, hud, jei [category id], quit");
        for (String line; (line = in.readLine()) != null; ) {
            line = line.strip();
            if (line.equals("quit")) break;
            if (!line.isEmpty()) game.play(line);
        }
        game.close();
    }
}
