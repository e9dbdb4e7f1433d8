// Stand-in for Forge's mod loader: reads mods.toml, finds the @Mod, @Mod.EventBusSubscriber and @JeiPlugin classes in the mod's class files, runs the game's bootstrap (the vanilla cauldron interactions), constructs the mod, fires the loading and client setup events in the game's order (the spawn placements registered go to SpawnPlacements; the client's options are read once the key mappings are registered) and loads the JEI plugins.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import mezz.jei.api.IModPlugin;
import mezz.jei.library.JeiRecords;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterColorHandlersEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.client.gui.overlay.GuiOverlayManager;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.GameData;
import net.minecraftforge.registries.RegistryManager;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    /**
     * Only the first modId and version found in the text are read, by regex, so a single mod is
     * loaded. Forge parses mods.toml as TOML and loads every [[mods]] entry.
     */
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern VERSION = Pattern.compile("version\\s*=\\s*\"([^\"]+)\"");

    /** What the class scan found: the @Mod class and the classes carrying one of the other annotations. */
    public record Scan(String modClass, List<String> subscribers, List<String> jeiPlugins) {}

    /** A loaded mod: its object, what the scan found and what each JEI plugin registered (client only). */
    public record Loaded(Object mod, Scan scan, List<JeiRecords> jei) {}

    private ModLoader() {}

    /** Loads the mod whose META-INF/mods.toml is on the class path, for the given side. */
    public static Loaded load(Dist dist) throws Exception {
        ClassLoader loader = ModLoader.class.getClassLoader();
        URL toml = loader.getResource("META-INF/mods.toml");
        if (toml == null) throw new IllegalStateException("No META-INF/mods.toml on the class path");
        String text;
        try (InputStream in = toml.openStream()) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        String modId = find(MOD_ID, text);
        ModList.get().addMod(new ModContainer(IModInfo.of(modId, find(VERSION, text))));
        Scan scan = scan(Path.of(toml.toURI()).getParent().getParent(), modId);

        // Only the cauldron interactions are bootstrapped here. The game's own Bootstrap.bootStrap
        // also sets up the registries, the dispenser behaviours and more.
        net.minecraft.core.cauldron.CauldronInteraction.bootStrap(); // the game's bootstrap, before any mod
        Class<?> modClass = Class.forName(scan.modClass(), true, loader);
        Object mod = construct(modClass);
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : scan.subscribers()) subscribers.add(Class.forName(name, true, loader));
        AutomaticEventSubscriber.inject(subscribers, modId, dist);
        top.theillusivec4.curios.api.CuriosApi.registerListeners();

        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        GameData.postRegisterEvents();
        context.postModEvent(new RegisterCapabilitiesEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        context.postModEvent(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        net.minecraft.world.entity.SpawnPlacements.fireSpawnPlacementEvent(context.postModEvent(new SpawnPlacementRegisterEvent()).getEntries());
        context.postModEvent(new FMLCommonSetupEvent());
        List<JeiRecords> jei = new ArrayList<>();
        if (dist == Dist.CLIENT) {
            clientSetup(context);
            for (String name : scan.jeiPlugins()) jei.add(JeiRecords.load((IModPlugin) construct(Class.forName(name, true, loader))));
        }
        return new Loaded(mod, scan, jei);
    }

    /** The client's part of loading: key mappings (then the options file, which binds them), colours, particles, models and renderers, HUD layers, client setup, creative tab contents. */
    private static void clientSetup(FMLJavaModLoadingContext context) {
        Minecraft mc = Minecraft.m_91087_();
        List<KeyMapping> keys = new ArrayList<>(List.of(mc.f_91066_.f_92059_));
        context.postModEvent(new RegisterKeyMappingsEvent(keys));
        mc.f_91066_.f_92059_ = keys.toArray(KeyMapping[]::new);
        mc.f_91066_.m_92140_();
        context.postModEvent(new RegisterColorHandlersEvent.Block(new HashMap<>()));
        context.postModEvent(new RegisterParticleProvidersEvent(new ParticleEngine(), new SpriteSet() {}));
        context.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions()).getLayerDefinitions()
                .forEach((layer, definition) -> mc.m_167973_().put(layer, definition.get()));
        context.postModEvent(new EntityRenderersEvent.RegisterRenderers()).getEntityRenderers().forEach(ModLoader::registerRenderer);
        EntityRenderDispatcher dispatcher = mc.m_91290_();
        dispatcher.m_6213_(mc.m_91098_());
        context.postModEvent(new EntityRenderersEvent.AddLayers(dispatcher.renderers, dispatcher.getSkinMap(),
                new EntityRendererProvider.Context(dispatcher, mc.m_91291_(), mc.m_91289_(), dispatcher.m_234586_(), mc.m_91098_(), mc.m_167973_(), mc.f_91062_)));
        GuiOverlayManager.init();
        context.postModEvent(new FMLClientSetupEvent());
        // The tabs are filled once here, with operator items shown and a null registry lookup. The
        // game fills them when the creative screen needs them, using the player's permission and
        // the level's registries.
        CreativeModeTab.ItemDisplayParameters params = new CreativeModeTab.ItemDisplayParameters(FeatureFlags.f_244332_, true, null);
        for (CreativeModeTab tab : RegistryManager.ACTIVE.getRegistry(Registries.f_279569_)) tab.m_269498_(params);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Entity> void registerRenderer(EntityType<?> type, EntityRendererProvider<?> provider) {
        EntityRenderers.m_174036_((EntityType<T>) type, (EntityRendererProvider<T>) provider);
    }

    private static Object construct(Class<?> modClass) throws ReflectiveOperationException {
        try {
            Constructor<?> c = modClass.getConstructor(FMLJavaModLoadingContext.class);
            return c.newInstance(FMLJavaModLoadingContext.get());
        } catch (NoSuchMethodException e) {
            return modClass.getConstructor().newInstance();
        }
    }

    private static String find(Pattern p, String text) {
        Matcher m = p.matcher(text);
        if (!m.find()) throw new IllegalStateException("mods.toml lacks " + p.pattern());
        return m.group(1);
    }

    /** Reads the annotations of every class file under root without loading the classes, as Forge's scanner does. */
    public static Scan scan(Path root, String modId) throws IOException {
        String[] modClass = {null};
        List<String> subscribers = new ArrayList<>();
        List<String> jeiPlugins = new ArrayList<>();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                String name = reader.getClassName().replace('/', '.');
                reader.accept(new ClassVisitor(Opcodes.ASM9) {
                    @Override
                    public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                        switch (descriptor) {
                            case "Lnet/minecraftforge/fml/common/Mod;" -> {
                                return new AnnotationVisitor(Opcodes.ASM9) {
                                    @Override
                                    public void visit(String key, Object value) {
                                        if ("value".equals(key) && modId.equals(value)) modClass[0] = name;
                                    }
                                };
                            }
                            case "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;" -> subscribers.add(name);
                            case "Lmezz/jei/api/JeiPlugin;" -> jeiPlugins.add(name);
                            default -> { }
                        }
                        return null;
                    }
                }, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
            }
        }
        if (modClass[0] == null) throw new IllegalStateException("No @Mod(\"" + modId + "\") class under " + root);
        subscribers.sort(null);
        return new Scan(modClass[0], subscribers, jeiPlugins);
    }
}
