// Stand-in for Minecraft's StructureTemplateManager: templates by id, read from data/<ns>/structures/<path>.nbt on the class path (blocks are looked up in the Forge block registry; unknown blocks are skipped).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Unlike Minecraft, templates come only from the class path, not from the server's resource
 * manager or generated folder, and m_230355_ lists only ids already loaded rather than every
 * available template.
 */
public class StructureTemplateManager {
    private final Map<ResourceLocation, Optional<StructureTemplate>> templates = new HashMap<>();

    public StructureTemplate m_230359_(ResourceLocation id) {
        Optional<StructureTemplate> t = m_230407_(id);
        if (t.isPresent()) return t.get();
        StructureTemplate made = new StructureTemplate();
        templates.put(id, Optional.of(made));
        return made;
    }
    public StructureTemplate getOrCreate(ResourceLocation id) { return m_230359_(id); }
    public Optional<StructureTemplate> m_230407_(ResourceLocation id) { return templates.computeIfAbsent(id, this::load); }
    public Optional<StructureTemplate> get(ResourceLocation id) { return m_230407_(id); }
    public Stream<ResourceLocation> m_230355_() { return templates.entrySet().stream().filter(e -> e.getValue().isPresent()).map(Map.Entry::getKey); }

    private Optional<StructureTemplate> load(ResourceLocation id) {
        String path = "/data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream in = StructureTemplateManager.class.getResourceAsStream(path)) {
            if (in == null) return Optional.empty();
            return Optional.of(m_230404_(NbtIo.m_128939_(in)));
        } catch (Exception e) {
            org.slf4j.LoggerFactory.getLogger(StructureTemplateManager.class).error("Couldn't load structure {}", id, e);
            return Optional.empty();
        }
    }

    /** Reads a template from its NBT (size, palette, blocks). */
    public StructureTemplate m_230404_(CompoundTag tag) {
        StructureTemplate t = new StructureTemplate();
        ListTag size = tag.m_128437_("size", 3);
        if (size.size() == 3) t.setSize(new Vec3i(size.m_128763_(0), size.m_128763_(1), size.m_128763_(2)));
        ListTag palette = tag.m_128437_("palette", 10);
        BlockState[] states = new BlockState[palette.size()];
        for (int i = 0; i < palette.size(); i++) states[i] = readState(palette.m_128728_(i));
        ListTag blocks = tag.m_128437_("blocks", 10);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag b = blocks.m_128728_(i);
            ListTag pos = b.m_128437_("pos", 3);
            int s = b.m_128451_("state");
            if (s < 0 || s >= states.length || states[s] == null) continue;
            t.blocks().add(new StructureTemplate.StructureBlockInfo(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)), states[s], b.m_128425_("nbt", 10) ? b.m_128469_("nbt") : null));
        }
        return t;
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    private static BlockState readState(CompoundTag tag) {
        Block block = ForgeRegistries.BLOCKS.getValue(new ResourceLocation(tag.m_128461_("Name")));
        if (block == null) return null;
        BlockState state = block.m_49966_();
        CompoundTag props = tag.m_128469_("Properties");
        for (String key : props.m_128431_()) {
            Property p = block.m_49965_().m_61081_(key);
            if (p == null) continue;
            Optional v = p.m_6215_(props.m_128461_(key));
            if (v.isPresent()) state = state.m_61124_(p, (Comparable) v.get());
        }
        return state;
    }
}
