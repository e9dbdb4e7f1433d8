// Stand-in for Minecraft's RenderType: named render types (value tokens, one per name and texture); no GPU state.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

public abstract class RenderType extends RenderStateShard {
    private static final Map<String, RenderType> TYPES = new ConcurrentHashMap<>();

    public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                      boolean affectsCrumbling, boolean sortOnUpload, Runnable setup, Runnable clear) {
        super(name, setup, clear);
    }

    private static RenderType named(String name) {
        // Each built-in type here holds an empty state list and no shader or texture, unlike
        // Minecraft, where each type carries its own render state; one instance is cached per
        // name.
        return TYPES.computeIfAbsent(name, n -> new CompositeRenderType(n, VertexFormat.Mode.QUADS, 256, CompositeState.m_110628_().m_110691_(false)));
    }

    private static RenderType textured(String name, ResourceLocation texture) {
        return named(name + "[" + texture + "]");
    }

    public static RenderType m_173215_(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
                                       boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
        return new CompositeRenderType(name, mode, bufferSize, state);
    }

    public static RenderType m_110451_() { return named("solid"); }
    public static RenderType m_110457_() { return named("cutout"); }
    public static RenderType m_110463_() { return named("cutout_mipped"); }
    public static RenderType m_110466_() { return named("translucent"); }
    public static RenderType m_110502_() { return named("lightning"); }
    public static RenderType m_173242_() { return named("end_portal"); }
    public static RenderType m_286086_() { return named("gui_overlay"); }
    public static RenderType m_110431_(ResourceLocation texture) { return textured("armor_cutout_no_cull", texture); }
    public static RenderType m_110446_(ResourceLocation texture) { return textured("entity_solid", texture); }
    public static RenderType m_110452_(ResourceLocation texture) { return textured("entity_cutout", texture); }
    public static RenderType m_110458_(ResourceLocation texture) { return textured("entity_cutout_no_cull", texture); }
    public static RenderType m_110473_(ResourceLocation texture) { return textured("entity_translucent", texture); }
    public static RenderType m_110479_(ResourceLocation texture) { return textured("entity_translucent_emissive", texture); }
    public static RenderType m_110488_(ResourceLocation texture) { return textured("eyes", texture); }

    static final class CompositeRenderType extends RenderType {
        private final CompositeState state;

        CompositeRenderType(String name, VertexFormat.Mode mode, int bufferSize, CompositeState state) {
            // Every composite type gets this one fixed vertex format and drops the crumbling and
            // sort flags, unlike Minecraft, which keeps the format and flags it is given.
            super(name, DefaultVertexFormat.f_85815_, mode, bufferSize, false, false,
                    () -> state.states.forEach(RenderStateShard::m_110185_),
                    () -> state.states.forEach(RenderStateShard::m_110188_));
            this.state = state;
        }
    }

    public static final class CompositeState {
        final List<RenderStateShard> states;

        CompositeState(List<RenderStateShard> states) {
            this.states = states;
        }

        public static CompositeStateBuilder m_110628_() {
            return new CompositeStateBuilder();
        }

        public static class CompositeStateBuilder {
            private final java.util.ArrayList<RenderStateShard> states = new java.util.ArrayList<>();

            public CompositeStateBuilder m_173292_(RenderStateShard.ShaderStateShard shader) { states.add(shader); return this; }
            public CompositeStateBuilder m_110685_(RenderStateShard.TransparencyStateShard transparency) { states.add(transparency); return this; }
            public CompositeStateBuilder m_110661_(RenderStateShard.CullStateShard cull) { states.add(cull); return this; }
            public CompositeStateBuilder m_110663_(RenderStateShard.DepthTestStateShard depth) { states.add(depth); return this; }
            public CompositeStateBuilder m_110687_(RenderStateShard.WriteMaskStateShard mask) { states.add(mask); return this; }

            /**
             * The outline flag is ignored here; in Minecraft it decides whether the type gets an
             * outline variant.
             */
            public CompositeState m_110691_(boolean outline) {
                return new CompositeState(List.copyOf(states));
            }
        }
    }
}
