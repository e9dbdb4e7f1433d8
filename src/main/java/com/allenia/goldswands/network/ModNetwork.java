/*
 * Creates the mod's single Forge SimpleChannel and registers every message type it carries, giving
 * each a numeric discriminator in call order. For each message the channel keeps three method
 * references: encode writes the object to a FriendlyByteBuf, decode rebuilds it on the receiving
 * side, and handle runs it there. register is the only method and must run before any message is
 * sent, since an unregistered class has no discriminator. Both sides derive the ids from this same
 * call sequence, so the order of the calls below is part of the wire format, just as PROTOCOL is.
 */
package com.allenia.goldswands.network;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.simple.SimpleChannel;

public class ModNetwork {

    /**
     * Version string that both sides report for this channel during the handshake; the two
     * accept-predicates below compare against it exactly, so a peer announcing anything other than
     * "1" is refused.
     */
    private static final String PROTOCOL = "1";
    /**
     * Built once when the class loads. The name goldswands:main identifies the channel to the
     * peer, the supplier gives the local version, and the first and second predicates decide which
     * versions the client and the server accept. Using equals for both means only identical
     * strings match, with no range of compatible versions.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            new ResourceLocation("goldswands", "main"),
            () -> PROTOCOL,
            PROTOCOL::equals,
            PROTOCOL::equals
    );

    /**
     * Next discriminator to hand out; each registration takes the current value and then
     * increments it, so the first message gets 0. The counter is never reset, so a second call to
     * register would continue numbering from where the first stopped instead of starting again at
     * 0.
     */
    private static int nextId = 0;

    /**
     * Registers 74 message types, ids 0 through 73, leaving nextId at 74. Reordering, inserting or
     * removing a line renumbers every later message; if only one side carried that change while
     * PROTOCOL stayed "1", the handshake would still pass but the same id would be decoded as
     * different message classes.
     */
    public static void register() {
        // Id 0. The Optional direction tells Forge to process this message only when it arrives in
        // the play phase on the client; if the server receives it, it is rejected instead of
        // handled.
        CHANNEL.registerMessage(nextId++, SyncEcoPacket.class,
                SyncEcoPacket::encode, SyncEcoPacket::decode, SyncEcoPacket::handle,
                Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Id 1. This overload passes no direction, so Forge decodes and handles the message
        // whichever side receives it, and any limit on which side may act on it has to live in its
        // handle method. The same holds for every registration up to id 48, none of which gives a
        // direction.
        CHANNEL.registerMessage(nextId++, SyncManaPacket.class,
                SyncManaPacket::encode, SyncManaPacket::decode, SyncManaPacket::handle);

        // Each pair of lines has the same shape: the class literal fixes which type the id maps
        // to, and the three references must belong to that same class, because the receiver picks
        // encode, decode and handle by the id alone.
        CHANNEL.registerMessage(nextId++, SetSpellBookSlotPacket.class,
                SetSpellBookSlotPacket::encode, SetSpellBookSlotPacket::decode, SetSpellBookSlotPacket::handle);

        CHANNEL.registerMessage(nextId++, SelectSpellBookSlotSpellPacket.class,
                SelectSpellBookSlotSpellPacket::encode, SelectSpellBookSlotSpellPacket::decode, SelectSpellBookSlotSpellPacket::handle);

        CHANNEL.registerMessage(nextId++, CastSpellBookSlotPacket.class,
                CastSpellBookSlotPacket::encode, CastSpellBookSlotPacket::decode, CastSpellBookSlotPacket::handle);

        CHANNEL.registerMessage(nextId++, SyncIceGolemStatePacket.class,
                SyncIceGolemStatePacket::encode, SyncIceGolemStatePacket::decode, SyncIceGolemStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncVexStatePacket.class,
                SyncVexStatePacket::encode, SyncVexStatePacket::decode, SyncVexStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncStaticShockStatePacket.class,
                SyncStaticShockStatePacket::encode, SyncStaticShockStatePacket::decode, SyncStaticShockStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncElectroForceStatePacket.class,
                SyncElectroForceStatePacket::encode, SyncElectroForceStatePacket::decode, SyncElectroForceStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncCloudWalkStatePacket.class,
                SyncCloudWalkStatePacket::encode, SyncCloudWalkStatePacket::decode, SyncCloudWalkStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncAirGolemStatePacket.class,
                SyncAirGolemStatePacket::encode, SyncAirGolemStatePacket::decode, SyncAirGolemStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncStaticSpringsStatePacket.class,
                SyncStaticSpringsStatePacket::encode, SyncStaticSpringsStatePacket::decode, SyncStaticSpringsStatePacket::handle);

        // Id 12. No id is written explicitly anywhere, so counting the registrations above from 0
        // is the only way to learn a message's number.
        CHANNEL.registerMessage(nextId++, RequestStaticSpringsDischargePacket.class,
                RequestStaticSpringsDischargePacket::encode, RequestStaticSpringsDischargePacket::decode, RequestStaticSpringsDischargePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncEssenceOfSilverPrinceStatePacket.class,
                SyncEssenceOfSilverPrinceStatePacket::encode, SyncEssenceOfSilverPrinceStatePacket::decode, SyncEssenceOfSilverPrinceStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncFalseRealmCastRewardPacket.class,
                SyncFalseRealmCastRewardPacket::encode, SyncFalseRealmCastRewardPacket::decode, SyncFalseRealmCastRewardPacket::handle);

        CHANNEL.registerMessage(nextId++, SyncFlameImmunityStatePacket.class,
                SyncFlameImmunityStatePacket::encode, SyncFlameImmunityStatePacket::decode, SyncFlameImmunityStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncFireGolemStatePacket.class,
                SyncFireGolemStatePacket::encode, SyncFireGolemStatePacket::decode, SyncFireGolemStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncNecroticGolemStatePacket.class,
                SyncNecroticGolemStatePacket::encode, SyncNecroticGolemStatePacket::decode, SyncNecroticGolemStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncAngelicBlessingStatePacket.class,
                SyncAngelicBlessingStatePacket::encode, SyncAngelicBlessingStatePacket::decode, SyncAngelicBlessingStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncSpiderClimbStatePacket.class,
                SyncSpiderClimbStatePacket::encode, SyncSpiderClimbStatePacket::decode, SyncSpiderClimbStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncDemonFistsStatePacket.class,
                SyncDemonFistsStatePacket::encode, SyncDemonFistsStatePacket::decode, SyncDemonFistsStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncSoulAbsorptionStatePacket.class,
                SyncSoulAbsorptionStatePacket::encode, SyncSoulAbsorptionStatePacket::decode, SyncSoulAbsorptionStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncSoulBurnStatePacket.class,
                SyncSoulBurnStatePacket::encode, SyncSoulBurnStatePacket::decode, SyncSoulBurnStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncSculkShroudStatePacket.class,
                SyncSculkShroudStatePacket::encode, SyncSculkShroudStatePacket::decode, SyncSculkShroudStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SyncDragonFlightStatePacket.class,
                SyncDragonFlightStatePacket::encode, SyncDragonFlightStatePacket::decode, SyncDragonFlightStatePacket::handle);

        CHANNEL.registerMessage(nextId++, RequestDragonGlidingStatePacket.class,
                RequestDragonGlidingStatePacket::encode, RequestDragonGlidingStatePacket::decode, RequestDragonGlidingStatePacket::handle);

        CHANNEL.registerMessage(nextId++, RequestDragonFlightWallCrashPacket.class,
                RequestDragonFlightWallCrashPacket::encode, RequestDragonFlightWallCrashPacket::decode, RequestDragonFlightWallCrashPacket::handle);
        // Id 27. It follows the previous call with no blank line, which changes nothing: only the
        // order of execution sets the id.
        CHANNEL.registerMessage(nextId++, RequestTeleportToPlayerPacket.class,
                RequestTeleportToPlayerPacket::encode, RequestTeleportToPlayerPacket::decode, RequestTeleportToPlayerPacket::handle);

        CHANNEL.registerMessage(nextId++, SpiritJumpUsedPacket.class,
                SpiritJumpUsedPacket::encode, SpiritJumpUsedPacket::decode, SpiritJumpUsedPacket::handle);

        CHANNEL.registerMessage(nextId++, SyncStriderLavaWalkStatePacket.class,
                SyncStriderLavaWalkStatePacket::encode, SyncStriderLavaWalkStatePacket::decode, SyncStriderLavaWalkStatePacket::handle);
        // Id 30. Like every registration from id 1 to 48, this one gives no direction, so a
        // message sent to either side is decoded and passed to handle.
        CHANNEL.registerMessage(nextId++, OpenEditWaystonePacket.class,
                OpenEditWaystonePacket::encode, OpenEditWaystonePacket::decode, OpenEditWaystonePacket::handle);
        CHANNEL.registerMessage(nextId++, SaveWaystoneNamePacket.class,
                SaveWaystoneNamePacket::encode, SaveWaystoneNamePacket::decode, SaveWaystoneNamePacket::handle);
        CHANNEL.registerMessage(nextId++, OpenWaystoneDestinationsPacket.class,
                OpenWaystoneDestinationsPacket::encode, OpenWaystoneDestinationsPacket::decode, OpenWaystoneDestinationsPacket::handle);
        CHANNEL.registerMessage(nextId++, RequestWaystoneTeleportPacket.class,
                RequestWaystoneTeleportPacket::encode, RequestWaystoneTeleportPacket::decode, RequestWaystoneTeleportPacket::handle);
        CHANNEL.registerMessage(nextId++, RequestTeleportWandLocationsPacket.class,
                RequestTeleportWandLocationsPacket::encode, RequestTeleportWandLocationsPacket::decode, RequestTeleportWandLocationsPacket::handle);
        CHANNEL.registerMessage(nextId++, OpenTeleportWandScreenPacket.class,
                OpenTeleportWandScreenPacket::encode, OpenTeleportWandScreenPacket::decode, OpenTeleportWandScreenPacket::handle);
        CHANNEL.registerMessage(nextId++, RequestTeleportWandWaystonePacket.class,
                RequestTeleportWandWaystonePacket::encode, RequestTeleportWandWaystonePacket::decode, RequestTeleportWandWaystonePacket::handle);
        CHANNEL.registerMessage(nextId++, RequestTeleportWandDeathPacket.class,
                RequestTeleportWandDeathPacket::encode, RequestTeleportWandDeathPacket::decode, RequestTeleportWandDeathPacket::handle);
        CHANNEL.registerMessage(nextId++, UnlockStructurePacket.class,
                UnlockStructurePacket::encode, UnlockStructurePacket::decode, UnlockStructurePacket::handle);
        CHANNEL.registerMessage(nextId++, SyncWorldIdentityPacket.class,
                SyncWorldIdentityPacket::encode, SyncWorldIdentityPacket::decode, SyncWorldIdentityPacket::handle);
        CHANNEL.registerMessage(nextId++, ShareStructureCoordPacket.class,
                ShareStructureCoordPacket::encode, ShareStructureCoordPacket::decode, ShareStructureCoordPacket::handle);

        CHANNEL.registerMessage(nextId++, SyncGamblersFallacyStatePacket.class,
                SyncGamblersFallacyStatePacket::encode, SyncGamblersFallacyStatePacket::decode, SyncGamblersFallacyStatePacket::handle);

        CHANNEL.registerMessage(nextId++, SummonScrollTogglePacket.class,
                SummonScrollTogglePacket::encode, SummonScrollTogglePacket::decode, SummonScrollTogglePacket::handle);

        CHANNEL.registerMessage(nextId++, SetSummonConfigPacket.class,
                SetSummonConfigPacket::encode, SetSummonConfigPacket::decode, SetSummonConfigPacket::handle);

        CHANNEL.registerMessage(nextId++, SyncLongQuietStatePacket.class,
                SyncLongQuietStatePacket::encode, SyncLongQuietStatePacket::decode, SyncLongQuietStatePacket::handle);

        // Ids 45 to 48 are four consecutive registrations; a message placed among them would take
        // id 46 or later and push each following one up by one.
        CHANNEL.registerMessage(nextId++, ManaBurstPacket.class,
                ManaBurstPacket::encode, ManaBurstPacket::decode, ManaBurstPacket::handle);

        CHANNEL.registerMessage(nextId++, SpawnManaBeamPacket.class,
                SpawnManaBeamPacket::encode, SpawnManaBeamPacket::decode, SpawnManaBeamPacket::handle);

        CHANNEL.registerMessage(nextId++, ManaBurstDetonatedPacket.class,
                ManaBurstDetonatedPacket::encode, ManaBurstDetonatedPacket::decode, ManaBurstDetonatedPacket::handle);

        CHANNEL.registerMessage(nextId++, ManaBurstExplosionPacket.class,
                ManaBurstExplosionPacket::encode, ManaBurstExplosionPacket::decode, ManaBurstExplosionPacket::handle);

        // Id 49, the first of the later block that declares a direction again. java.util.Optional
        // and NetworkDirection are written fully qualified here, but they are the same types as
        // the imports, so the call has the same effect as the one at id 0.
        CHANNEL.registerMessage(nextId++, ParticleBatchPacket.class,
                ParticleBatchPacket::encode, ParticleBatchPacket::decode, ParticleBatchPacket::handle,
                java.util.Optional.of(net.minecraftforge.network.NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextId++, SyncSilentStepPacket.class,
                SyncSilentStepPacket::encode, SyncSilentStepPacket::decode, SyncSilentStepPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextId++, SyncMagmaKingPacket.class,
                SyncMagmaKingPacket::encode, SyncMagmaKingPacket::decode, SyncMagmaKingPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextId++, SyncMaxHealthPacket.class,
                SyncMaxHealthPacket::encode, SyncMaxHealthPacket::decode, SyncMaxHealthPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextId++, SyncBarbariansWrathPacket.class,
                SyncBarbariansWrathPacket::encode, SyncBarbariansWrathPacket::decode, SyncBarbariansWrathPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        CHANNEL.registerMessage(nextId++, SyncManaBurstUnlocksPacket.class,
                SyncManaBurstUnlocksPacket::encode, SyncManaBurstUnlocksPacket::decode, SyncManaBurstUnlocksPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));

        // Id 55, the first PLAY_TO_SERVER registration: Forge handles it only when the server
        // receives it, and rejects it if it arrives on a client.
        CHANNEL.registerMessage(nextId++, SendLogChunkPacket.class,
                SendLogChunkPacket::encode, SendLogChunkPacket::decode, SendLogChunkPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

        // Id 56. The direction sits on the same line as handle, but the overload's argument order
        // is unchanged: id, class, encode, decode, handle, direction.
        CHANNEL.registerMessage(nextId++, RequestTeleportWandCoordsPacket.class,
                RequestTeleportWandCoordsPacket::encode, RequestTeleportWandCoordsPacket::decode,
                RequestTeleportWandCoordsPacket::handle, java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, ManaBurstPosePacket.class,
                ManaBurstPosePacket::encode, ManaBurstPosePacket::decode, ManaBurstPosePacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, VoidStormPacket.class,
                VoidStormPacket::encode, VoidStormPacket::decode, VoidStormPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, CameraShakePacket.class,
                CameraShakePacket::encode, CameraShakePacket::decode, CameraShakePacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        // Id 60, server-bound, while ids 57 to 59 just before it are client-bound. Each line's
        // direction is independent of its neighbours, so the two kinds interleave freely from here
        // to the end.
        CHANNEL.registerMessage(nextId++, DragonArmorJumpPacket.class,
                DragonArmorJumpPacket::encode, DragonArmorJumpPacket::decode, DragonArmorJumpPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, VoidSightHostilesPacket.class,
                VoidSightHostilesPacket::encode, VoidSightHostilesPacket::decode, VoidSightHostilesPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, SyncBorrowedAmuletsPacket.class,
                SyncBorrowedAmuletsPacket::encode, SyncBorrowedAmuletsPacket::decode, SyncBorrowedAmuletsPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, DragonBreathPacket.class,
                DragonBreathPacket::encode, DragonBreathPacket::decode, DragonBreathPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, BagOfHoldingDumpPacket.class,
                BagOfHoldingDumpPacket::encode, BagOfHoldingDumpPacket::decode, BagOfHoldingDumpPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, PlainsWalkerSyncPacket.class,
                PlainsWalkerSyncPacket::encode, PlainsWalkerSyncPacket::decode, PlainsWalkerSyncPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, VoidRoamSyncPacket.class,
                VoidRoamSyncPacket::encode, VoidRoamSyncPacket::decode, VoidRoamSyncPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, SeasonSyncPacket.class,
                SeasonSyncPacket::encode, SeasonSyncPacket::decode, SeasonSyncPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, BloomVisionPacket.class,
                BloomVisionPacket::encode, BloomVisionPacket::decode, BloomVisionPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, NewYearReachedPacket.class,
                NewYearReachedPacket::encode, NewYearReachedPacket::decode, NewYearReachedPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, VoidZonesPacket.class,
                VoidZonesPacket::encode, VoidZonesPacket::decode, VoidZonesPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_CLIENT));
        CHANNEL.registerMessage(nextId++, PouchPickBlockPacket.class,
                PouchPickBlockPacket::encode, PouchPickBlockPacket::decode, PouchPickBlockPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        // Id 72; afterwards nextId holds 73. A new message appended after this line gets 73 and
        // leaves every existing id unchanged, the one kind of edit that does not renumber others.
        CHANNEL.registerMessage(nextId++, ManaDomainOpenPacket.class,
                ManaDomainOpenPacket::encode, ManaDomainOpenPacket::decode, ManaDomainOpenPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));
        CHANNEL.registerMessage(nextId++, ClickSpellBookSlotPacket.class,
                ClickSpellBookSlotPacket::encode, ClickSpellBookSlotPacket::decode, ClickSpellBookSlotPacket::handle,
                java.util.Optional.of(NetworkDirection.PLAY_TO_SERVER));

    }
}
