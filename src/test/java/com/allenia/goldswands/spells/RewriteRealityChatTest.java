package com.allenia.goldswands.spells;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.allenia.goldswands.GameChat;
import com.allenia.goldswands.items.ModItems;
import com.allenia.goldswands.spellbookslot.SpellBookSlot;
import java.nio.file.Files;
import net.minecraft.client.main.LocalGame;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;

/** Rewrite Reality reads the caster's next chat lines (ServerChatEvent): they are swallowed until one names a truth; then chat is broadcast again. */
class RewriteRealityChatTest {

    @Test
    void chatLinesAnswerTheSpellThenReachEveryone() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rewrite-chat").toFile());
        try {
            readyRewriteReality(game);
            assertTrue(GameChat.say(game, "key key.goldswands.cast_spell").contains("Reality holds its breath"));

            String said = GameChat.say(game, "chat the sky is green");
            assertTrue(said.contains("Reality remains unmoved") && !said.contains("<Player>"), said);
            said = GameChat.say(game, "chat I cannot die");
            assertFalse(said.contains("<Player>"), said);
            assertFalse(RewriteRealityState.isAwaiting(game.player.m_20148_()));
            assertTrue(GameChat.say(game, "chat hello").contains("<Player> hello"));
        } finally {
            game.close();
        }
    }

    @Test
    void blinkLookingDownLandsOnTheFloor() throws Exception {
        LocalGame game = LocalGame.open(Files.createTempDirectory("goldswands-rewrite-blink").toFile());
        try {
            for (int x = -3; x <= 3; x++) {
                for (int z = -3; z <= 9; z++) {
                    game.player.m_284548_().m_7731_(new BlockPos(x, 63, z), Blocks.f_50069_.m_49966_(), 3);
                }
            }
            game.play("/tp 0.5 64 0.5");
            readyRewriteReality(game);
            game.play("key key.goldswands.cast_spell");
            game.play("look 0 60");

            GameChat.say(game, "chat Walls cannot hold me");

            // The ray meets the floor about a block ahead; the feet land on its top, not inside it.
            assertEquals(64.0, game.player.m_20186_(), 1.0E-6);
            assertTrue(game.player.m_20189_() > 1.0, "z " + game.player.m_20189_());
        } finally {
            game.close();
        }
    }

    /** Puts a Tome of False Realms that knows Rewrite Reality in the spell book slot, ready to cast, with mana for it. */
    private static void readyRewriteReality(LocalGame game) {
        ItemStack tome = new ItemStack(ModItems.TOME_OF_FALSE_REALMS.get());
        ListTag learned = new ListTag();
        learned.add(StringTag.m_129297_("goldswands:rewrite_reality"));
        tome.m_41784_().m_128365_("LearnedSpells", learned);
        // Cast long ago, so its 20-minute cooldown has run out in a new world.
        CompoundTag cooldowns = new CompoundTag();
        cooldowns.m_128356_("goldswands:rewrite_reality", -24000L);
        tome.m_41784_().m_128365_("SpellCooldowns", cooldowns);
        SpellBookSlot.set(game.player, tome);
        game.play("/setmana 300");
        game.play("/mana");
    }
}
