// Stand-in for Minecraft's GameEvent: the vibration events the project names, with their context; nothing listens here.
package net.minecraft.world.level.gameevent;

import javax.annotation.Nullable;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Each event here is just a name and a range, which only toString reads.
 */
public class GameEvent {
    public static final GameEvent f_157769_ = new GameEvent("block_change", 16), f_157781_ = new GameEvent("block_place", 16),
            f_157792_ = new GameEvent("block_destroy", 16), f_157797_ = new GameEvent("entity_place", 16),
            f_157810_ = new GameEvent("entity_damage", 16), f_157816_ = new GameEvent("explode", 16),
            f_223696_ = new GameEvent("entity_die", 16);
    private final String name;
    private final int range;

    public GameEvent(String name, int range) { this.name = name; this.range = range; }

    /**
     * Always false, unlike Minecraft, where the event's registry tags decide.
     */
    public boolean m_204528_(net.minecraft.tags.TagKey<GameEvent> tag) { return false; }
    @Override public String toString() { return "Game Event{ " + name + " , " + range + "}"; }

    public record Context(@Nullable Entity f_223711_, @Nullable BlockState f_223712_) {
        public static Context m_223717_(@Nullable Entity e) { return new Context(e, null); }
        public @Nullable Entity sourceEntity() { return f_223711_; }
    }
}
