/*
 * Runs after any entry is added to a StoredUserList and reacts only to bans. An IP entry on an
 * IpBanList is passed by address to BanInventoryDrop.onIpBanned. A profile entry on a UserBanList
 * triggers ShopFlow.unclaimAll and then BanInventoryDrop.onBanned. The entry's user object is read
 * through StoredUserEntryAccessor, and the running server comes from ServerLifecycleHooks; other
 * lists and mismatched entry types fall through untouched.
 */
package com.allenia.goldswands.mixin;

import com.mojang.authlib.GameProfile;
import com.allenia.goldswands.economy.pwarp.ShopFlow;
import com.allenia.goldswands.events.BanInventoryDrop;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.players.IpBanList;
import net.minecraft.server.players.IpBanListEntry;
import net.minecraft.server.players.StoredUserEntry;
import net.minecraft.server.players.StoredUserList;
import net.minecraft.server.players.UserBanList;
import net.minecraft.server.players.UserBanListEntry;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hooks every entry added to the server's ban lists so the banned player's
 * shops are unclaimed and their inventory handled right away.
 */
@Mixin(StoredUserList.class)
public abstract class BanUnclaimMixin {
    @Inject(method = "add", at = @At("RETURN"))
    private void goldswands$unclaimOnBan(StoredUserEntry<?> entry, CallbackInfo ci) {
        // Both the list type and the entry type are checked, so entries added to any other
        // StoredUserList never trigger ban handling.
        if ((Object) this instanceof IpBanList && entry instanceof IpBanListEntry) {
            // IP bans are keyed by the address string.
            if (((StoredUserEntryAccessor) entry).goldswands$getUser() instanceof String ip) {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // With no current server nothing is handled; the IP entry itself stays added,
                // because this runs after add has returned.
                if (server != null) {
                    com.allenia.goldswands.events.BanInventoryDrop.onIpBanned(
                            server, ip);
                }
            }
            // Returning here keeps an IP ban from also being tested against the user-ban branch.
            return;
        }
        if ((Object) this instanceof UserBanList && entry instanceof UserBanListEntry) {
            if (((StoredUserEntryAccessor) entry).goldswands$getUser() instanceof GameProfile profile) {
                MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
                // All three checks must pass: a profile without an id, a missing server, or a
                // server whose m_129783_() is null skips both the shop unclaim and the inventory
                // handling.
                if (profile.getId() != null && server != null && server.m_129783_() != null) {
                    // Shops are unclaimed by the profile's UUID before onBanned runs.
                    ShopFlow.unclaimAll(server, profile.getId());
                    com.allenia.goldswands.events.BanInventoryDrop.onBanned(server, profile);
                }
            }
        }
    }
}
