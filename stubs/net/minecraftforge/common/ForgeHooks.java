// Stand-in for Forge's ForgeHooks: posts the living, interaction, toss, loot and chat events on the game bus and returns what the game would do with the result; modifyLoot runs the global loot modifiers.
package net.minecraftforge.common;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.Collection;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraftforge.event.LootTableLoadEvent;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifierManager;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.living.LivingUseTotemEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.CriticalHitEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;

public class ForgeHooks {
    private static boolean post(Event e) { return MinecraftForge.EVENT_BUS.post(e); }

    /** True when the attack goes on (the event was not canceled). */
    public static boolean onLivingAttack(LivingEntity entity, DamageSource src, float amount) { return !post(new LivingAttackEvent(entity, src, amount)); }

    /** The damage after LivingHurtEvent; 0 when canceled. */
    public static float onLivingHurt(LivingEntity entity, DamageSource src, float amount) {
        LivingHurtEvent event = new LivingHurtEvent(entity, src, amount);
        return post(event) ? 0 : event.getAmount();
    }

    /** The damage after LivingDamageEvent; 0 when canceled. */
    public static float onLivingDamage(LivingEntity entity, DamageSource src, float amount) {
        LivingDamageEvent event = new LivingDamageEvent(entity, src, amount);
        return post(event) ? 0 : event.getAmount();
    }

    /** True when the death was canceled. */
    public static boolean onLivingDeath(LivingEntity entity, DamageSource src) { return post(new LivingDeathEvent(entity, src)); }

    /** True when the drops were canceled. */
    public static boolean onLivingDrops(LivingEntity entity, DamageSource source, Collection<ItemEntity> drops, int lootingLevel, boolean recentlyHit) {
        return post(new LivingDropsEvent(entity, source, drops, lootingLevel, recentlyHit));
    }

    /** {distance, damageMultiplier} after LivingFallEvent, or null when canceled. */
    public static float[] onLivingFall(LivingEntity entity, float distance, float damageMultiplier) {
        LivingFallEvent event = new LivingFallEvent(entity, distance, damageMultiplier);
        return post(event) ? null : new float[]{event.getDistance(), event.getDamageMultiplier()};
    }

    /** True when the tick was canceled. */
    public static boolean onLivingTick(LivingEntity entity) { return post(new LivingEvent.LivingTickEvent(entity)); }

    public static void onLivingJump(LivingEntity entity) { post(new LivingEvent.LivingJumpEvent(entity)); }

    /** True when the totem may save the entity. */
    public static boolean onLivingUseTotem(LivingEntity entity, DamageSource damageSource, ItemStack totem, InteractionHand hand) {
        return !post(new LivingUseTotemEvent(entity, damageSource, totem, hand));
    }

    public static LivingChangeTargetEvent onLivingChangeTarget(LivingEntity entity, LivingEntity originalTarget, LivingChangeTargetEvent.ILivingTargetType targetType) {
        LivingChangeTargetEvent event = new LivingChangeTargetEvent(entity, originalTarget, targetType);
        post(event);
        return event;
    }

    /** True when the player's attack goes on. */
    public static boolean onPlayerAttackTarget(Player player, Entity target) { return !post(new AttackEntityEvent(player, target)); }

    /** The CriticalHitEvent when a listener decided (ALLOW, or DEFAULT on a vanilla critical), else null. */
    public static CriticalHitEvent getCriticalHit(Player player, Entity target, boolean vanillaCritical, float damageModifier) {
        CriticalHitEvent event = new CriticalHitEvent(player, target, damageModifier, vanillaCritical);
        post(event);
        if (event.getResult() == Event.Result.ALLOW || vanillaCritical && event.getResult() == Event.Result.DEFAULT) return event;
        return null;
    }

    /** The cancellation result when RightClickItem was canceled, else null. */
    public static InteractionResult onItemRightClick(Player player, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem event = new PlayerInteractEvent.RightClickItem(player, hand);
        return post(event) ? event.getCancellationResult() : null;
    }

    public static PlayerInteractEvent.RightClickBlock onRightClickBlock(Player player, InteractionHand hand, BlockPos pos, BlockHitResult hitVec) {
        PlayerInteractEvent.RightClickBlock event = new PlayerInteractEvent.RightClickBlock(player, hand, pos, hitVec);
        post(event);
        return event;
    }

    public static PlayerInteractEvent.LeftClickBlock onLeftClickBlock(Player player, BlockPos pos, Direction face, PlayerInteractEvent.LeftClickBlock.Action action) {
        PlayerInteractEvent.LeftClickBlock event = new PlayerInteractEvent.LeftClickBlock(player, pos, face, action);
        post(event);
        return event;
    }

    public static void onEmptyLeftClick(Player player) { post(new PlayerInteractEvent.LeftClickEmpty(player)); }

    /** The cancellation result when EntityInteract was canceled, else null. */
    public static InteractionResult onInteractEntity(Player player, Entity entity, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(player, hand, entity);
        return post(event) ? event.getCancellationResult() : null;
    }

    /** The cancellation result when EntityInteractSpecific was canceled, else null. */
    public static InteractionResult onInteractEntityAt(Player player, Entity entity, Vec3 vec3d, InteractionHand hand) {
        PlayerInteractEvent.EntityInteractSpecific event = new PlayerInteractEvent.EntityInteractSpecific(player, hand, entity, vec3d);
        return post(event) ? event.getCancellationResult() : null;
    }

    /** The experience to drop, or -1 when the break was canceled. */
    public static int onBlockBreakEvent(Level level, ServerPlayer player, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        BlockEvent.BreakEvent event = new BlockEvent.BreakEvent(level, pos, state, player);
        return post(event) ? -1 : event.getExpToDrop();
    }

    /** A tossed stack: the player's thrown item entity through ItemTossEvent, added to the level unless canceled; null when canceled. */
    public static ItemEntity onPlayerTossEvent(Player player, ItemStack item, boolean includeName) {
        ItemEntity ret = player.drop(item, false, includeName);
        if (ret == null) return null;
        net.minecraftforge.event.entity.item.ItemTossEvent event = new net.minecraftforge.event.entity.item.ItemTossEvent(ret, player);
        if (post(event)) return null;
        if (!player.m_9236_().f_46443_) player.m_9236_().m_7967_(event.getEntity());
        return event.getEntity();
    }

    /** The chat message after ServerChatEvent, or null when canceled. */
    public static Component onServerChatSubmittedEvent(ServerPlayer player, String plain, Component decorated) {
        ServerChatEvent event = new ServerChatEvent(player, plain, decorated);
        return post(event) ? null : event.getMessage();
    }

    /** Hands the generated loot of a table through every loaded global loot modifier, in order. */
    public static ObjectArrayList<ItemStack> modifyLoot(ResourceLocation lootTableId, ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        context.setQueriedLootTableId(lootTableId);
        for (IGlobalLootModifier mod : LootModifierManager.get().getAllLootMods()) generatedLoot = mod.apply(generatedLoot, context);
        return generatedLoot;
    }

    /** The loot table after LootTableLoadEvent; the empty table when canceled. */
    public static LootTable loadLootTable(ResourceLocation name, LootTable table) {
        LootTableLoadEvent event = new LootTableLoadEvent(name, table);
        return post(event) ? LootTable.f_79105_ : event.getTable();
    }
}
