// Stand-in for Forge's FluidInteractionRegistry: per fluid type, interactions tested against the neighbours of a fluid block; the first that holds is carried out.
package net.minecraftforge.fluids;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public final class FluidInteractionRegistry {
    /**
     * Starts empty here, while Forge's registry adds the vanilla lava interactions in a static
     * initializer, so canInteract finds nothing until addInteraction runs.
     */
    private static final Map<FluidType, List<InteractionInformation>> INTERACTIONS = new HashMap<>();
    private static final Direction[] FLOW_DIRECTIONS = {Direction.DOWN, Direction.SOUTH, Direction.NORTH, Direction.EAST, Direction.WEST};

    public static synchronized void addInteraction(FluidType source, InteractionInformation interaction) {
        INTERACTIONS.computeIfAbsent(source, s -> new ArrayList<>()).add(interaction);
    }

    /** Runs the first interaction of the fluid at pos that holds for a neighbour; true when one ran. */
    public static boolean canInteract(Level level, BlockPos pos) {
        FluidState state = level.m_6425_(pos);
        for (Direction direction : FLOW_DIRECTIONS) {
            BlockPos relativePos = pos.m_121945_(direction.m_122424_());
            List<InteractionInformation> list = INTERACTIONS.getOrDefault(state.m_76152_().getFluidType(), List.of());
            for (InteractionInformation info : list) {
                if (info.predicate().test(level, pos, relativePos, state)) {
                    info.interaction().interact(level, pos, relativePos, state);
                    return true;
                }
            }
        }
        return false;
    }

    public record InteractionInformation(HasFluidInteraction predicate, FluidInteraction interaction) {
        public InteractionInformation(HasFluidInteraction predicate, BlockState state) { this(predicate, fluidState -> state); }

        public InteractionInformation(HasFluidInteraction predicate, Function<FluidState, BlockState> getState) {
            this(predicate, (level, currentPos, relativePos, currentState) -> {
                level.m_46597_(currentPos, net.minecraftforge.event.ForgeEventFactory.fireFluidPlaceBlockEvent(level, currentPos, currentPos, getState.apply(currentState)));
                level.m_46796_(1501, currentPos, 0);
            });
        }
    }

    @FunctionalInterface
    public interface HasFluidInteraction {
        boolean test(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }

    @FunctionalInterface
    public interface FluidInteraction {
        void interact(Level level, BlockPos currentPos, BlockPos relativePos, FluidState currentState);
    }
}
