// Stand-in for Minecraft's BlockEntityType: a block entity factory with its valid blocks; ids come from the Forge registry (the vanilla types are registered there); the data-fixer type argument is ignored.
package net.minecraft.world.level.block.entity;

import com.google.common.collect.ImmutableSet;
import java.util.Set;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class BlockEntityType<T extends BlockEntity> {
    public static final BlockEntityType<ChestBlockEntity> CHEST = new BlockEntityType<>(ChestBlockEntity::new, set(Blocks.f_50087_), null);
    /**
     * Every type built here with set() and no blocks (sign, banner, barrel, beacon, furnaces,
     * hopper, shulker box, spawner, end gateway) accepts no block state, unlike Minecraft, which
     * lists their blocks.
     */
    public static final BlockEntityType<SignBlockEntity> f_58924_ = new BlockEntityType<>(SignBlockEntity::new, set(), null);
    public static final BlockEntityType<SignBlockEntity> SIGN = f_58924_;
    public static final BlockEntityType<LecternBlockEntity> LECTERN = new BlockEntityType<>(LecternBlockEntity::new, set(Blocks.f_50624_), null);
    public static final BlockEntityType<EnchantmentTableBlockEntity> ENCHANTING_TABLE = new BlockEntityType<>(EnchantmentTableBlockEntity::new, set(Blocks.f_50201_), null);
    public static final BlockEntityType<ChiseledBookShelfBlockEntity> CHISELED_BOOKSHELF = new BlockEntityType<>(ChiseledBookShelfBlockEntity::new, set(Blocks.CHISELED_BOOKSHELF), null);
    public static final BlockEntityType<BannerBlockEntity> BANNER = new BlockEntityType<>(BannerBlockEntity::new, set(), null);
    public static final BlockEntityType<BarrelBlockEntity> BARREL = new BlockEntityType<>(BarrelBlockEntity::new, set(), null);
    public static final BlockEntityType<BeaconBlockEntity> BEACON = new BlockEntityType<>(BeaconBlockEntity::new, set(), null);
    public static final BlockEntityType<BlastFurnaceBlockEntity> BLAST_FURNACE = new BlockEntityType<>(BlastFurnaceBlockEntity::new, set(), null);
    public static final BlockEntityType<SmokerBlockEntity> SMOKER = new BlockEntityType<>(SmokerBlockEntity::new, set(), null);
    public static final BlockEntityType<HopperBlockEntity> HOPPER = new BlockEntityType<>(HopperBlockEntity::new, set(), null);
    public static final BlockEntityType<ShulkerBoxBlockEntity> SHULKER_BOX = new BlockEntityType<>(ShulkerBoxBlockEntity::new, set(), null);
    public static final BlockEntityType<SpawnerBlockEntity> MOB_SPAWNER = new BlockEntityType<>(SpawnerBlockEntity::new, set(), null);
    public static final BlockEntityType<BrewingStandBlockEntity> BREWING_STAND = new BlockEntityType<>(BrewingStandBlockEntity::new, set(Blocks.f_50255_), null);
    public static final BlockEntityType<TheEndGatewayBlockEntity> END_GATEWAY = new BlockEntityType<>(TheEndGatewayBlockEntity::new, set(), null);

    static {
        reg("chest", CHEST); reg("sign", SIGN); reg("lectern", LECTERN); reg("enchanting_table", ENCHANTING_TABLE); reg("chiseled_bookshelf", CHISELED_BOOKSHELF);
        reg("banner", BANNER); reg("barrel", BARREL); reg("beacon", BEACON); reg("blast_furnace", BLAST_FURNACE); reg("smoker", SMOKER); reg("hopper", HOPPER);
        reg("shulker_box", SHULKER_BOX); reg("mob_spawner", MOB_SPAWNER); reg("end_gateway", END_GATEWAY); reg("brewing_stand", BREWING_STAND);
    }

    private static void reg(String id, BlockEntityType<?> type) { ForgeRegistries.BLOCK_ENTITY_TYPES.register(new ResourceLocation("minecraft", id), type); }
    private static Set<Block> set(Block... blocks) { return new java.util.HashSet<>(java.util.Arrays.asList(blocks)); }

    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Object dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    public @Nullable T m_155264_(BlockPos pos, BlockState state) { return factory.m_155267_(pos, state); }
    public @Nullable T create(BlockPos pos, BlockState state) { return m_155264_(pos, state); }
    public boolean m_155262_(BlockState state) { return validBlocks.contains(state.m_60734_()); }
    public boolean isValid(BlockState state) { return m_155262_(state); }
    public static @Nullable ResourceLocation m_58954_(BlockEntityType<?> type) { return ForgeRegistries.BLOCK_ENTITY_TYPES.getKey(type); }
    public static @Nullable BlockEntityType<?> byId(ResourceLocation id) { return ForgeRegistries.BLOCK_ENTITY_TYPES.getValue(id); }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> { T m_155267_(BlockPos pos, BlockState state); }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) { this.factory = factory; this.validBlocks = validBlocks; }

        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) { return new Builder<>(factory, ImmutableSet.copyOf(blocks)); }
        public static <T extends BlockEntity> Builder<T> of(BlockEntitySupplier<? extends T> factory, Block... blocks) { return m_155273_(factory, blocks); }
        public BlockEntityType<T> m_58966_(@Nullable Object dataType) { return new BlockEntityType<>(factory, validBlocks, dataType); }
        public BlockEntityType<T> build(@Nullable Object dataType) { return m_58966_(dataType); }
    }
}
