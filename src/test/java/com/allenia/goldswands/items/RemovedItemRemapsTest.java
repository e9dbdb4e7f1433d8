/*
 * Creates a world, records the player's UUID and closes it, then edits the saved NBT by hand. An
 * id entry for goldswands:eldritch_eye is added to the item registry list in level.dat, and the
 * player file gets an inventory of three of those eyes in slot 0. Reopening the same directory
 * must show slot 0 holding ModItems.ELDRITCH_FIN with a count of 3. The order matters: close, then
 * edit the files, then reopen.
 */
package com.allenia.goldswands.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.File;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import org.junit.jupiter.api.Test;

/** A world saved when the eldritch eye still existed loads its eyes as eldritch fins. */
class RemovedItemRemapsTest {

    @Test
    void savedEldritchEyesLoadAsEldritchFins() throws Exception {
        File dir = Files.createTempDirectory("goldswands-remaps").toFile();
        LocalGame game = LocalGame.open(dir);
        // The UUID names the player data file, so it has to be read before the first close.
        String uuid = game.player.m_20148_().toString();
        game.close();

        // As an older version of the mod saved the world: the item id registered, and three eyes in the first slot.
        File world = new File(dir, "saves/world");
        CompoundTag level = NbtIo.m_128937_(new File(world, "level.dat"));
        CompoundTag old = new CompoundTag();
        old.m_128359_("K", "goldswands:eldritch_eye");
        old.m_128405_("V", 9999);
        // The ids list is fetched with tag type 10, compound tags, so the new compound entry
        // matches the elements already stored there.
        level.m_128469_("fml").m_128469_("Registries").m_128469_("minecraft:item").m_128437_("ids", 10).add(old);
        NbtIo.m_128944_(level, new File(world, "level.dat"));
        File playerFile = new File(world, "playerdata/" + uuid + ".dat");
        CompoundTag player = NbtIo.m_128937_(playerFile);
        CompoundTag eyes = new CompoundTag();
        eyes.m_128359_("id", "goldswands:eldritch_eye");
        eyes.m_128344_("Count", (byte) 3);
        eyes.m_128344_("Slot", (byte) 0);
        ListTag inventory = new ListTag();
        inventory.add(eyes);
        // The whole inventory list is replaced, so anything the player held before is discarded
        // and slot 0 holds only the eyes.
        player.m_128365_("Inventory", inventory);
        NbtIo.m_128944_(player, playerFile);

        game = LocalGame.open(dir);
        try {
            assertSame(ModItems.ELDRITCH_FIN.get(), game.player.m_150109_().m_8020_(0).m_41720_());
            // The stack's count of 3 must survive the change of item.
            assertEquals(3, game.player.m_150109_().m_8020_(0).m_41613_());
        } finally {
            game.close();
        }
    }
}
