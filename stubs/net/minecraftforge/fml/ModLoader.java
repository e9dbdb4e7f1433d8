// Stand-in for Forge's mod loader: reads mods.toml, finds the @Mod and @Mod.EventBusSubscriber classes in the mod's class files, constructs the mod and fires the loading events in the game's order.
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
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
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.event.entity.SpawnPlacementRegisterEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.AutomaticEventSubscriber;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.forgespi.language.IModInfo;
import net.minecraftforge.registries.GameData;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class ModLoader {
    private static final Pattern MOD_ID = Pattern.compile("modId\\s*=\\s*\"([^\"]+)\"");
    private static final Pattern VERSION = Pattern.compile("version\\s*=\\s*\"([^\"]+)\"");

    /** What the class scan found: the @Mod class and the classes carrying one of the other annotations. */
    public record Scan(String modClass, List<String> subscribers, List<String> jeiPlugins) {}

    private ModLoader() {}

    /** Loads the mod whose META-INF/mods.toml is on the class path, for the given side; returns its mod object. */
    public static Object load(Dist dist) throws Exception {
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

        Class<?> modClass = Class.forName(scan.modClass(), true, loader);
        Object mod = construct(modClass);
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : scan.subscribers()) subscribers.add(Class.forName(name, true, loader));
        AutomaticEventSubscriber.inject(subscribers, modId, dist);

        FMLJavaModLoadingContext context = FMLJavaModLoadingContext.get();
        GameData.postRegisterEvents();
        context.postModEvent(new RegisterCapabilitiesEvent());
        Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
        context.postModEvent(new EntityAttributeCreationEvent(attributes));
        attributes.forEach(DefaultAttributes::put);
        context.postModEvent(new SpawnPlacementRegisterEvent());
        context.postModEvent(new FMLCommonSetupEvent());
        if (dist == Dist.CLIENT) context.postModEvent(new FMLClientSetupEvent());
        return mod;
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
