/*
 * Implements a chisel item that, when used, rolls a random chance to turn a targeted block, fluid
 * source or fire block into a rune item dropped at that spot. Both use entry points first try
 * tryFluidSource and then tryFireBlock. Only the block-targeted path, m_6225_, goes on to look up
 * the clicked block in the static chance tables, checked in a fixed order, with an optional bonus
 * table. Every handled case ends in resolveChisel, which rolls, removes the target, spawns the
 * rune and plays a sound. World changes happen only when m_5776_ is false; the other side returns
 * early with the same result.
 */
package com.allenia.goldswands.items;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds no per-instance state; all tables are static immutable maps, so the chances are shared by
 * every stack and by both use paths.
 */
public class RuneChiselItem extends Item {

    /**
     * Both sounds are played by resolveChisel at volume 1 and pitch 1 with a null player, one for
     * a successful roll and one for a failed one.
     */
    private static final SoundEvent SUCCESS_SOUND = SoundEvents.f_11887_;
    private static final SoundEvent FAIL_SOUND = SoundEvents.f_12018_;

    /**
     * Checked first in m_6225_, so a block that also appears in a later table always gives an
     * earth rune. Each value is compared with a float roll, so 0.10 succeeds when the roll is
     * below 0.10, about one use in ten. Map.ofEntries throws on a duplicate key when the class
     * loads. The 1e-10 entry on Blocks.f_50752_ practically never succeeds, and resolveChisel
     * leaves that block in place on failure.
     */
    private static final Map<Block, Float> EARTH_RUNE_CHANCES = Map.ofEntries(
            Map.entry(Blocks.f_50069_, 0.10f),
            Map.entry(Blocks.f_50122_, 0.05f),
            Map.entry(Blocks.f_50228_, 0.10f),
            Map.entry(Blocks.f_50334_, 0.10f),
            Map.entry(Blocks.f_152550_, 0.16f),
            Map.entry(Blocks.f_152496_, 0.16f),
            Map.entry(Blocks.f_152497_, 0.25f),
            Map.entry(Blocks.f_152537_, 0.25f),
            Map.entry(Blocks.f_152490_, 0.50f),
            Map.entry(Blocks.f_152491_, 0.55f),
            Map.entry(Blocks.f_152492_, 0.56f),

            Map.entry(Blocks.f_50226_, 0.02f),
            Map.entry(Blocks.f_50227_, 0.02f),
            Map.entry(Blocks.f_50176_, 0.02f),
            Map.entry(Blocks.f_50177_, 0.02f),
            Map.entry(Blocks.f_50178_, 0.02f),
            Map.entry(Blocks.f_50179_, 0.02f),
            Map.entry(Blocks.f_50080_, 0.25f),
            Map.entry(Blocks.f_50752_, 1e-10f),
            Map.entry(Blocks.f_49997_, 0.10f),
            Map.entry(Blocks.f_152469_, 0.61f),
            Map.entry(Blocks.f_49996_, 0.12f),
            Map.entry(Blocks.f_152468_, 0.13f),
            Map.entry(Blocks.f_152505_, 0.10f),
            Map.entry(Blocks.f_152506_, 0.13f),
            Map.entry(Blocks.f_49995_, 0.27f),
            Map.entry(Blocks.f_152467_, 0.25f),

            Map.entry(Blocks.f_50173_, 0.20f),
            Map.entry(Blocks.f_152473_, 0.25f),
            Map.entry(Blocks.f_50264_, 0.80f),
            Map.entry(Blocks.f_152479_, 0.99f),
            Map.entry(Blocks.f_50059_, 0.50f),
            Map.entry(Blocks.f_152472_, 0.55f),
            Map.entry(Blocks.f_50089_, 0.78f),
            Map.entry(Blocks.f_152474_, 0.79f),

            Map.entry(Blocks.f_50440_, 0.01f),
            Map.entry(Blocks.f_50493_, 0.005f),
            Map.entry(Blocks.f_50546_, 0.03f),
            Map.entry(Blocks.f_152549_, 0.02f),
            Map.entry(Blocks.f_50599_, 0.02f),

            Map.entry(Blocks.f_50195_, 0.10f),
            Map.entry(Blocks.f_220864_, 0.05f),
            Map.entry(Blocks.f_220834_, 0.05f),
            Map.entry(Blocks.f_152544_, 0.02f),

            Map.entry(Blocks.f_49992_, 0.02f),
            Map.entry(Blocks.f_49993_, 0.02f),
            Map.entry(Blocks.f_49994_, 0.13f),
            Map.entry(Blocks.f_50129_, 0.05f),
            Map.entry(Blocks.f_50062_, 0.10f),
            Map.entry(Blocks.f_50394_, 0.10f),

            Map.entry(Blocks.f_49999_, 0.02f),
            Map.entry(Blocks.f_50000_, 0.02f),
            Map.entry(Blocks.f_50001_, 0.05f),
            Map.entry(Blocks.f_50002_, 0.05f),
            Map.entry(Blocks.f_50003_, 0.05f),
            Map.entry(Blocks.f_50004_, 0.05f),
            Map.entry(Blocks.f_220832_, 0.05f),
            Map.entry(Blocks.f_271170_, 0.06f),
            Map.entry(Blocks.f_220833_, 0.005f),

            Map.entry(Blocks.f_50717_, 0.50f),

            Map.entry(Blocks.f_50050_, 0.02f), Map.entry(Blocks.f_50051_, 0.02f),
            Map.entry(Blocks.f_50052_, 0.02f), Map.entry(Blocks.f_50053_, 0.02f),
            Map.entry(Blocks.f_50054_, 0.02f), Map.entry(Blocks.f_50055_, 0.02f),
            Map.entry(Blocks.f_220838_, 0.02f), Map.entry(Blocks.f_271115_, 0.02f),

            Map.entry(Blocks.f_152470_, 0.02f), Map.entry(Blocks.f_152471_, 0.02f),
            Map.entry(Blocks.f_50034_, 0.02f), Map.entry(Blocks.f_50359_, 0.02f),
            Map.entry(Blocks.f_50035_, 0.02f), Map.entry(Blocks.f_50360_, 0.02f),
                        Map.entry(Blocks.f_50036_,       0.0005f),

    Map.entry(Blocks.f_50191_,       0.02f),
    Map.entry(Blocks.f_50196_,       0.02f),
    Map.entry(Blocks.f_50130_,   0.02f),
    Map.entry(Blocks.f_50571_, 0.02f),
    Map.entry(Blocks.f_50128_, 0.02f),
    Map.entry(Blocks.f_50133_,    0.02f),
    Map.entry(Blocks.f_50186_,   0.02f),
    Map.entry(Blocks.f_50262_,   0.02f),
    Map.entry(Blocks.f_50685_,  0.02f),
    Map.entry(Blocks.f_50111_, 0.005f),
            Map.entry(Blocks.f_50112_,      0.005f),
            Map.entry(Blocks.f_50113_,    0.005f),
            Map.entry(Blocks.f_50114_,      0.005f),
            Map.entry(Blocks.f_50115_,     0.005f),
            Map.entry(Blocks.f_50116_,      0.005f),
            Map.entry(Blocks.f_50117_,      0.005f),
            Map.entry(Blocks.f_50118_,      0.005f),
            Map.entry(Blocks.f_50119_,  0.005f),
            Map.entry(Blocks.f_50120_,      0.005f),
            Map.entry(Blocks.f_50121_,      0.005f),
            Map.entry(Blocks.f_50071_, 0.005f),
            Map.entry(Blocks.f_50355_,    0.005f),
            Map.entry(Blocks.f_50356_,   0.005f),
            Map.entry(Blocks.f_50357_,    0.005f),
            Map.entry(Blocks.f_50358_,   0.005f),
    Map.entry(Blocks.f_50073_,  0.02f),
    Map.entry(Blocks.f_50072_,  0.02f),

    Map.entry(Blocks.f_50181_,   0.1f),

    Map.entry(Blocks.f_50180_,   0.1f),
    Map.entry(Blocks.f_50182_,  0.1f),

    Map.entry(Blocks.f_152545_,  0.02f),
    Map.entry(Blocks.f_152547_, 0.02f),
    Map.entry(Blocks.f_152540_, 0.02f),
    Map.entry(Blocks.f_152548_,  0.02f),
    Map.entry(Blocks.f_152543_, 0.02f),
    Map.entry(Blocks.f_152475_,  0.02f),
    Map.entry(Blocks.f_152538_,   0.02f),
    Map.entry(Blocks.f_152539_,  0.02f),

    Map.entry(Blocks.f_50352_,    0.1f),
    Map.entry(Blocks.f_50287_,     0.1f),
    Map.entry(Blocks.f_50288_,    0.1f),
    Map.entry(Blocks.f_50289_,    0.1f),
    Map.entry(Blocks.f_50290_,    0.1f),
    Map.entry(Blocks.f_50291_,    0.1f),
    Map.entry(Blocks.f_50292_,  0.1f),
    Map.entry(Blocks.f_50293_,    0.1f),
    Map.entry(Blocks.f_50294_,  0.1f),
    Map.entry(Blocks.f_50295_, 0.1f),
    Map.entry(Blocks.f_50296_,   0.1f),
    Map.entry(Blocks.f_50297_,  0.1f),
    Map.entry(Blocks.f_50298_,  0.1f),
    Map.entry(Blocks.f_50299_,     0.1f),
    Map.entry(Blocks.f_50300_,    0.1f),
    Map.entry(Blocks.f_50301_,   0.1f),
    Map.entry(Blocks.f_50302_,      0.1f)

    );
    /**
     * Map.of accepts at most ten key/value pairs, so this table must move to Map.ofEntries if it
     * grows past that; duplicate keys throw here too.
     */
    private static final Map<Block, Float> WATER_RUNE_CHANCES = Map.of(
            Blocks.f_50127_, 0.25f,
            Blocks.f_152499_, 0.50f,
            Blocks.f_50126_, 0.10f,
            Blocks.f_50354_, 0.25f,
            Blocks.f_50568_, 0.50f,
            Blocks.f_50125_, 0.005f
    );

    /**
     * Consulted only for blocks absent from the earth and water tables, since m_6225_ stops at the
     * first table that contains the block.
     */
    private static final Map<Block, Float> LIGHTNING_RUNE_CHANCES = Map.ofEntries(
            Map.entry(Blocks.f_152504_, 0.02f),
            Map.entry(Blocks.f_152503_, 0.02f),
            Map.entry(Blocks.f_152502_, 0.02f),
            Map.entry(Blocks.f_152501_, 0.02f),
            Map.entry(Blocks.f_152571_, 0.02f),
            Map.entry(Blocks.f_152573_, 0.02f),
            Map.entry(Blocks.f_152572_, 0.02f),
            Map.entry(Blocks.f_152574_, 0.02f),

            Map.entry(Blocks.f_152510_, 0.10f),
            Map.entry(Blocks.f_152509_, 0.10f),
            Map.entry(Blocks.f_152508_, 0.10f),
            Map.entry(Blocks.f_152507_, 0.10f),
            Map.entry(Blocks.f_152578_, 0.10f),
            Map.entry(Blocks.f_152577_, 0.10f),
            Map.entry(Blocks.f_152576_, 0.10f),
            Map.entry(Blocks.f_152575_, 0.10f),

            Map.entry(Blocks.f_152566_, 0.10f),
            Map.entry(Blocks.f_152565_, 0.10f),
            Map.entry(Blocks.f_152564_, 0.10f),
            Map.entry(Blocks.f_152563_, 0.10f),
            Map.entry(Blocks.f_152582_, 0.10f),
            Map.entry(Blocks.f_152581_, 0.10f),
            Map.entry(Blocks.f_152580_, 0.10f),
            Map.entry(Blocks.f_152579_, 0.10f),

            Map.entry(Blocks.f_152570_, 0.10f),
            Map.entry(Blocks.f_152569_, 0.10f),
            Map.entry(Blocks.f_152568_, 0.10f),
            Map.entry(Blocks.f_152567_, 0.10f),

            Map.entry(Blocks.f_152586_, 0.10f),
            Map.entry(Blocks.f_152585_, 0.10f),
            Map.entry(Blocks.f_152584_, 0.10f),
            Map.entry(Blocks.f_152583_, 0.10f),

            Map.entry(Blocks.f_152587_, 0.5f)

    );

    /**
     * Applies only to a clicked block found in no earlier table; fire blocks reached by the look
     * trace use FIRE_BLOCK_CHANCE and SOUL_FIRE_BLOCK_CHANCE instead.
     */
    private static final Map<Block, Float> FIRE_RUNE_CHANCES = Map.ofEntries(
            Map.entry(Blocks.f_50134_, 0.02f),
            Map.entry(Blocks.f_50450_, 0.10f),
            Map.entry(Blocks.f_50137_, 0.10f),
            Map.entry(Blocks.f_152597_, 0.10f),
            Map.entry(Blocks.f_50699_, 0.02f),
            Map.entry(Blocks.f_50690_, 0.02f),
            Map.entry(Blocks.f_50141_, 0.10f),
            Map.entry(Blocks.f_50701_, 0.10f),
            Map.entry(Blocks.f_50331_, 0.25f),
            Map.entry(Blocks.f_49998_, 0.10f),
            Map.entry(Blocks.f_50722_, 0.99f),
            Map.entry(Blocks.f_50695_, 0.10f),
            Map.entry(Blocks.f_50686_, 0.10f),
            Map.entry(Blocks.f_50451_, 0.10f),
            Map.entry(Blocks.f_50692_, 0.10f),
            Map.entry(Blocks.f_50453_, 0.10f),
            Map.entry(Blocks.f_50081_, 0.01f),
            Map.entry(Blocks.f_50082_, 0.01f)
    );

    /**
     * A match here can also pick up a bonus roll from BONUS_FIRE_CHANCES, looked up only inside
     * this branch.
     */
    private static final Map<Block, Float> SOUL_RUNE_CHANCES = Map.of(
            Blocks.f_50139_, 0.01f,
            Blocks.f_50140_, 0.01f,
            Blocks.f_50135_, 0.02f,
            Blocks.f_50136_, 0.02f,
            Blocks.f_50070_, 0.70f
    );
    /**
     * Read only after a SOUL_RUNE_CHANCES match. For a key with main 0.01 and bonus 0.01, a soul
     * rune drops 1% of the time and a fire rune 0.99 × 0.01 ≈ 0.99%, so about 1.99% of uses drop
     * anything.
     */
    private static final Map<Block, Float> BONUS_FIRE_CHANCES = Map.of(
            Blocks.f_50139_, 0.01f,
            Blocks.f_50140_, 0.01f
    );
    /**
     * Last table in the lookup chain; a block in none of the tables makes m_6225_ return PASS.
     */
    private static final Map<Block, Float> SCULK_RUNE_CHANCES = Map.of(
            Blocks.f_220855_, 0.02f,
            Blocks.f_220856_, 0.02f,
            Blocks.f_220857_, 0.25f,
            Blocks.f_220858_, 0.25f,
            Blocks.f_152500_, 0.25f
    );

    /**
     * A failed roll on a fluid source or fire block still removes it, because resolveChisel keeps
     * only Blocks.f_50752_ on failure; at 0.01 about 99 of 100 water sources are consumed with no
     * rune.
     */
    private static final float WATER_SOURCE_CHANCE = 0.01f; // when right-clicking water
    private static final float LAVA_SOURCE_CHANCE = 0.02f; // when right-clicking lava
    private static final float FIRE_BLOCK_CHANCE = 0.5f; // when targeting fire
    private static final float SOUL_FIRE_BLOCK_CHANCE = 0.25f; // when targeting soul fire

    // chance that soul fire yields a Fire rune when the soul roll fails
    private static final float SOUL_FIRE_BONUS_FIRE_CHANCE = 0.05f;

    // Ray-cast settings for fire scan
    private static final double FIRE_SEARCH_STEP = 0.10; // smaller = more precise

    /**
     * All configuration comes from the given properties; the item adds no fields of its own.
     */
    public RuneChiselItem(Properties properties) {
        super(properties);
    }

    /**
     * Read only inside the earth branch, and before BONUS_LIGHTNING_CHANCES, so a block in both
     * maps would get only the water bonus. With main 0.05 and bonus 0.05: 5% earth, 0.95 × 0.05 =
     * 4.75% water, and 90.25% nothing, with the block removed either way.
     */
    private static final Map<Block, Float> BONUS_WATER_CHANCES = Map.of(
            Blocks.f_220864_, 0.05f,
            Blocks.f_220834_, 0.05f
    );
    /**
     * Its keys also sit in the earth table with the same values; for the 0.20 key a use gives 20%
     * earth, then 0.80 × 0.20 = 16% lightning.
     */
    private static final Map<Block, Float> BONUS_LIGHTNING_CHANCES = Map.of(
            Blocks.f_50173_, 0.20f,
            Blocks.f_152473_, 0.25f
    );

    /**
     * Block-targeted use. The fluid and fire checks run before the clicked block, so when either
     * handles the use, the clicked block is never rolled and a use never triggers two rolls.
     */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        // The null check guards the two player-based checks; with no player, only the clicked
        // block is considered. The || short-circuits, so the fire trace runs only when the fluid
        // check returns false.
        Player player = context.m_43723_();

        // Try fluid itself first (looking at source water/lava)
        if (player != null && (tryFluidSource(level, player, context.m_43722_())
                || tryFireBlock(level, player, context.m_43722_()))) {
            // success/fail is handled in those methods
            return InteractionResult.m_19078_(level.m_5776_());
        }

        // Normal block logic
        BlockPos pos = context.m_8083_();
        // The state is read once and passed to resolveChisel, which uses it both for the break
        // particles and to choose how to remove the block.
        BlockState state = level.m_8055_(pos);
        Block block = state.m_60734_();

        float chance;
        RegistryObject<Item> rune;
        // Both bonus fields stay null unless a bonus map matches, and resolveChisel skips its
        // second roll when bonusChance is null.
        Float bonusRate = null;
        RegistryObject<Item> bonusRune = null;

        // Order matters: earth, water, lightning, fire, soul, then sculk; the first table holding
        // the block fixes both chance and rune.
        if (EARTH_RUNE_CHANCES.containsKey(block)) {
            chance = EARTH_RUNE_CHANCES.get(block);
            rune = ModItems.EARTH_RUNE;

            // Bonus check for blocks in the earth table
            if (BONUS_WATER_CHANCES.containsKey(block)) {
                bonusRate = BONUS_WATER_CHANCES.get(block);
                bonusRune = ModItems.WATER_RUNE;
            } else if (BONUS_LIGHTNING_CHANCES.containsKey(block)) {
                bonusRate = BONUS_LIGHTNING_CHANCES.get(block);
                bonusRune = ModItems.LIGHTNING_RUNE;
            }
        } else if (WATER_RUNE_CHANCES.containsKey(block)) {
            chance = WATER_RUNE_CHANCES.get(block);
            rune = ModItems.WATER_RUNE;
        } else if (LIGHTNING_RUNE_CHANCES.containsKey(block)) {
            chance = LIGHTNING_RUNE_CHANCES.get(block);
            rune = ModItems.LIGHTNING_RUNE;
        } else if (FIRE_RUNE_CHANCES.containsKey(block)) {
            chance = FIRE_RUNE_CHANCES.get(block);
            rune = ModItems.FIRE_RUNE;
        } else if (SOUL_RUNE_CHANCES.containsKey(block)) {
            chance = SOUL_RUNE_CHANCES.get(block);
            rune = ModItems.SOUL_RUNE;

            // Bonus fire chance for blocks in BONUS_FIRE_CHANCES
            if (BONUS_FIRE_CHANCES.containsKey(block)) {
                bonusRate = BONUS_FIRE_CHANCES.get(block);
                bonusRune = ModItems.FIRE_RUNE;
            }

        } else if (SCULK_RUNE_CHANCES.containsKey(block)) {
            chance = SCULK_RUNE_CHANCES.get(block);
            rune = ModItems.SCULK_RUNE;
        } else {
            // Unlisted blocks get no roll, no sound and no m_41622_ call on the stack.
            return InteractionResult.PASS;
        }

        // Roll, removal and the m_41622_ call run only when m_5776_ is false. The stack call
        // follows resolveChisel on every roll, success or failure, with amount 1 and an empty
        // callback.
        if (!level.m_5776_()) {
            resolveChisel(level, pos, state, chance, rune, bonusRate, bonusRune, true);
            context.m_43722_().m_41622_(1, (ServerPlayer) context.m_43723_(), p -> {
            });
        }

        // The same m_19078_ call as the early return, so both sides report a result built from the
        // same m_5776_ flag.
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /**
     * Use without a clicked block: only the fluid-source and fire-block checks apply, so the
     * chance tables are never consulted here.
     */
    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // Try water/lava first
        if (tryFluidSource(level, player, stack)
                || tryFireBlock(level, player, stack)) {
            // Reached on both sides when a check handled the use; on the m_5776_-true side the
            // checks return true without rolling.
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }

        // Neither check matched, so no roll, sound or stack call happened.
        return InteractionResultHolder.m_19098_(stack);
    }

    /**
     * Raycasts to see if player is looking at a water/lava source block.
     * If it is source, performs the roll. Returns true if handled (success or
     * fail).
     */
    private boolean tryFluidSource(Level level, Player player, ItemStack chiselStack) {
        // ClipContext.Fluid.SOURCE_ONLY! So we get the actual water source (no flowing)
        BlockHitResult hit = m_41435_(level, player, ClipContext.Fluid.SOURCE_ONLY);
        // A miss returns false so the caller can fall through to tryFireBlock.
        if (hit.m_6662_() != HitResult.Type.BLOCK)
            return false;

        BlockPos pos = hit.m_82425_();
        FluidState fluid = level.m_6425_(pos);

        // Water must also be held by a LiquidBlock at that position; lava only needs the tag and
        // the m_76170_ check, and is tested only when the water test failed.
        boolean isWaterSource = fluid.m_205070_(FluidTags.f_13131_) && fluid.m_76170_()
                && level.m_8055_(pos).m_60734_() instanceof LiquidBlock;
        boolean isLavaSource = !isWaterSource && fluid.m_205070_(FluidTags.f_13132_) && fluid.m_76170_();
        // Any other fluid, or none, is not handled and gives false.
        if (!isWaterSource && !isLavaSource)
            return false;

        // Client: nothing more to do
        if (level.m_5776_()) {
            // Returns true before any roll, so this side's result matches the server's while every
            // world change stays on the server.
            return true;
        }
        // Play scooping sounds (server-side so everyone hears it)
        if (isWaterSource) {
            // Two floats in [0, 1) differ by between -1 and 1, so the pitch lies between 0.6 and
            // 1.4; rolls of 0.7 and 0.2 give 1.0 + 0.5 × 0.4 = 1.2.
            level.m_5594_(null, pos, SoundEvents.f_11940_, SoundSource.PLAYERS,
                    0.5f, 1.0f + (level.f_46441_.m_188501_() - level.f_46441_.m_188501_()) * 0.4f);

            // Particles
            if (level instanceof ServerLevel server) {
                // Particles start at the horizontal center of the block, on its top face.
                double x = pos.m_123341_() + 0.5D;
                double y = pos.m_123342_() + 1.0D;
                double z = pos.m_123343_() + 0.5D;

                // Two bursts of 8 particles each, spread 0.25 along x and z, none along y, speed
                // 0.2.
                server.m_8767_(ParticleTypes.f_123795_, x, y, z, 8, 0.25D, 0.0D, 0.25D, 0.2D);
                server.m_8767_(ParticleTypes.f_123816_, x, y, z, 8, 0.25D, 0.0D, 0.25D, 0.2D);
            }
        }

        // Passed as the target; its fluid state is not empty, so resolveChisel removes it with
        // m_7731_ rather than m_7471_.
        BlockState state = level.m_8055_(pos);

        // Lava's 0.02 is double water's 0.01; both are per use.
        float chance = isWaterSource ? WATER_SOURCE_CHANCE : LAVA_SOURCE_CHANCE;

        // A lava source yields a fire rune. isLavaSource is passed as showBreakParticles, so only
        // lava gets break particles, while water already got its own particles above.
        RegistryObject<Item> rune = isWaterSource ? ModItems.WATER_RUNE : ModItems.FIRE_RUNE;

        // For fluid sources, the target block is the fluid itself.
        resolveChisel(level, pos, state, chance, rune, isLavaSource);

        // Runs after the roll on every handled attempt, whether a rune dropped or not.
        chiselStack.m_41622_(1, (ServerPlayer) player, p -> {
        });
        return true;
    }

    /**
     * Steps along the look vector up to block reach to see if we hit FIRE or
     * SOUL FIRE blocks; stops at the first block with a collision shape.
     */
    private boolean tryFireBlock(Level level, Player player, ItemStack chiselStack) {
        // The trace walks from start along dir, which its own comment calls the look vector.
        Vec3 start = player.m_146892_();
        Vec3 dir = player.m_20154_(); // look vector
        // The limit comes from the player's BLOCK_REACH attribute, so any change to that attribute
        // changes how far fire is found.
        double maxDist = player.m_21133_(ForgeMod.BLOCK_REACH.get());

        BlockPos last = null;
        // With a reach of 4.5 and a step of 0.10 this samples about 46 points; a block clipped by
        // less than one step can be passed without a sample.
        for (double t = 0.0; t <= maxDist; t += FIRE_SEARCH_STEP) {
            // Each sample point maps to the block position that contains it.
            BlockPos pos = BlockPos.m_274561_(start.f_82479_ + dir.f_82479_ * t,
                    start.f_82480_ + dir.f_82480_ * t, start.f_82481_ + dir.f_82481_ * t);

            // Consecutive samples often land in the same block; only the previous position is
            // compared, which is enough because a straight ray does not come back to a block it
            // has left.
            if (pos.equals(last))
                continue; // avoid unnecessary lookups
            last = pos;

            BlockState state = level.m_8055_(pos);

            // If we hit non-fire solid, stop the trace
            if (!state.m_60713_(Blocks.f_50083_) && !state.m_60713_(Blocks.f_50084_)) {
                // An empty collision shape lets the trace pass through; anything with a shape ends
                // it with false, so fire behind a wall is never reached.
                if (!state.m_60812_(level, pos).m_83281_()) {
                    return false; // hit solid that's not fire
                }
                continue; // passing through air-like bits
            }

            // We are on the fire block itself
            boolean soul = state.m_60713_(Blocks.f_50084_);

            // Returns on the first fire block reached, without rolling, to mirror the server
            // result.
            if (level.m_5776_()) {
                return true; // client: just pretend we hit (no heavy work)
            }

            // The fire block is removed by the roll
            if (soul) {
                // Soul fire: 25% soul rune; otherwise a 5% second roll gives fire, 0.75 × 0.05 =
                // 3.75%, leaving 71.25% with nothing. Both fire kinds are removed on any roll and
                // pass false for break particles.
                resolveChisel(level, pos, state, SOUL_FIRE_BLOCK_CHANCE, ModItems.SOUL_RUNE,
                        SOUL_FIRE_BONUS_FIRE_CHANCE, ModItems.FIRE_RUNE, false);

            } else {
                // Regular fire block gives fire runes
                resolveChisel(level, pos, state, FIRE_BLOCK_CHANCE, ModItems.FIRE_RUNE, false);
            }

            // Charged only when a fire block was actually rolled; traces that stop early or run
            // out of reach return without it.
            chiselStack.m_41622_(1, (ServerPlayer) player, p -> {
            });
            return true;
        }

        // Reached when the whole reach holds only blocks with empty shapes and no fire.
        return false;
    }

    /**
     * Implements:
     * - success: drop the rune, success sound, and OPTIONAL block break particles
     * - fail: fail sound
     * - the bonus chance is rolled only if the main roll fails and drops the
     * bonus rune instead
     * - the target is removed unless the roll failed on Blocks.f_50752_
     */
    private void resolveChisel(Level level, BlockPos pos, BlockState target,
            float chance, RegistryObject<Item> successDrop,
            boolean showBreakParticles) {
        // No bonus: both bonus arguments are null, so only the main roll can succeed.
        resolveChisel(level, pos, target, chance, successDrop, null, null, showBreakParticles);
    }

    private void resolveChisel(Level level, BlockPos pos, BlockState target,
            float mainChance, RegistryObject<Item> mainDrop,
            Float bonusChance, RegistryObject<Item> bonusDrop,
            boolean showBreakParticles) {
        // A single float roll against the chance; a chance of 0 never succeeds, and a chance of 1
        // always does since the roll stays below 1.
        boolean success = level.m_213780_().m_188501_() < mainChance;

        // Defaults to the main drop; replaced only when the bonus roll wins.
        RegistryObject<Item> chosenDrop = mainDrop;

        // 2nd chance roll if main failed
        if (!success && bonusChance != null) {
            // The bonus is rolled only after the main roll fails, so at most one rune drops per
            // call, and the bonus's overall odds are (1 − main) × bonus.
            if (level.m_213780_().m_188501_() < bonusChance) {
                success = true;
                chosenDrop = bonusDrop;
            }
        }

        // A failed roll on Blocks.f_50752_ leaves the block in place
        boolean mustBreak = success || (target.m_60734_() != Blocks.f_50752_);

        // mustBreak is false only for a failed roll on Blocks.f_50752_; every other target is
        // removed whatever the outcome.
        if (mustBreak) {
            if (showBreakParticles) {
                // Uses the target state passed in, captured before removal, so the particles match
                // the block being removed.
                level.m_46796_(2001, pos, Block.m_49956_(target));
            }
            // Targets carrying fluid are replaced with the default state of Blocks.f_50016_
            // through m_7731_ with flag 3; others go through m_7471_ with false.
            if (!target.m_60819_().m_76178_()) {
                level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
            } else {
                level.m_7471_(pos, false);
            }
        }

        // DROP RUNE
        if (success) {
            // Spawns one item of the chosen rune at the center of the target block, so it appears
            // where the target was.
            level.m_7967_(new ItemEntity(
                    level,
                    pos.m_123341_() + 0.5,
                    pos.m_123342_() + 0.5,
                    pos.m_123343_() + 0.5,
                    new ItemStack(chosenDrop.get())));
            // Played at the target position with a null player, like the fluid sounds.
            level.m_5594_(null, pos, SUCCESS_SOUND, SoundSource.PLAYERS, 1f, 1f);
        }
        // FAILURE
        else {
            // For a failed roll on Blocks.f_50752_ this sound is the only effect, because that
            // block is left in place.
            level.m_5594_(null, pos, FAIL_SOUND, SoundSource.PLAYERS, 1f, 1f);
        }
    }

}
