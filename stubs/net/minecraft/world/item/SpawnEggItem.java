// Stand-in for Minecraft's SpawnEggItem: an egg for one entity type; using it on a block spawns that entity on the clicked face.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Unlike the vanilla egg, this stub ignores the stack's entity tag, does not set a clicked
 * spawner's mob, and always spawns one block off the clicked face.
 */
public class SpawnEggItem extends Item {
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new HashMap<>();
    private final EntityType<?> defaultType;
    private final int backgroundColor, highlightColor;

    public SpawnEggItem(EntityType<? extends Mob> type, int background, int highlight, Properties props) {
        super(props);
        this.defaultType = type; this.backgroundColor = background; this.highlightColor = highlight;
        if (type != null) BY_ID.put(type, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_ID.get(type); }
    public EntityType<?> m_43228_(net.minecraft.nbt.CompoundTag tag) { return getDefaultType(); }
    protected EntityType<?> getDefaultType() { return defaultType; }

    @Override public InteractionResult useOn(UseOnContext ctx) {
        Level level = ctx.m_43725_();
        if (!(level instanceof ServerLevel server)) return InteractionResult.SUCCESS;
        ItemStack stack = ctx.m_43722_();
        BlockPos pos = ctx.m_8083_().m_121945_(ctx.m_43719_());
        if (m_43228_(stack.m_41783_()).m_262496_(server, pos, MobSpawnType.SPAWN_EGG) != null) stack.m_41774_(1);
        return InteractionResult.CONSUME;
    }
}
