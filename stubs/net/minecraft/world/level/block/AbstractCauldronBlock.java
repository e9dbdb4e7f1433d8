// Stand-in for Minecraft's AbstractCauldronBlock: a cauldron with its item interactions; using an item on it runs the held item's entry of its map (no entity dipping, no sound).
package net.minecraft.world.level.block;

import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.*;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * No shape override is made in this stub, unlike the game's cauldron, which has a hollow shape
 * with an inside for interaction.
 */
public abstract class AbstractCauldronBlock extends Block {
    protected final Map<net.minecraft.world.item.Item, net.minecraft.core.cauldron.CauldronInteraction> f_151943_;
    public AbstractCauldronBlock(BlockBehaviour.Properties p, Map<net.minecraft.world.item.Item, net.minecraft.core.cauldron.CauldronInteraction> interactions) { super(p); this.f_151943_ = interactions; }
    public abstract boolean m_142596_(BlockState state);
    /** Using a cauldron: the held item's interaction from this cauldron's map. */
    @Override public net.minecraft.world.InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, net.minecraft.world.InteractionHand hand, net.minecraft.world.phys.BlockHitResult hit) {
        net.minecraft.world.item.ItemStack stack = player.m_21120_(hand);
        net.minecraft.core.cauldron.CauldronInteraction interaction = f_151943_.get(stack.m_41720_());
        return interaction == null ? net.minecraft.world.InteractionResult.PASS : interaction.m_175710_(state, level, pos, player, hand, stack);
    }
    protected double m_142446_(BlockState state) { return 0.0; }
}
