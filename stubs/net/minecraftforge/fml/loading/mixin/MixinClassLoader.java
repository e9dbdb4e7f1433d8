// Stand-in for Forge's mod launcher class loading: loads game, stand-in and mod classes through the real Mixin transformer.
package net.minecraftforge.fml.loading.mixin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinClassLoader extends ClassLoader {

    private static final String[] GAME = {"net.minecraft.", "net.minecraftforge.", "com.mojang.", "mezz.jei.",
            "top.theillusivec4.", "com.allenia."};
    private static final String OWN = MixinClassLoader.class.getPackageName() + ".";
    private static final Pattern MIXIN_CONFIG = Pattern.compile("\\[\\[mixins]]\\s*config\\s*=\\s*\"([^\"]+)\"");
    private static MixinClassLoader instance;

    private IMixinTransformer transformer;

    static {
        registerAsParallelCapable();
    }

    private MixinClassLoader(ClassLoader parent) {
        super("goldswands-game", parent);
    }

    /** The one game class loader, with the mixin configs that the mods' META-INF/mods.toml name. */
    public static synchronized MixinClassLoader get() {
        if (instance == null) {
            instance = new MixinClassLoader(MixinClassLoader.class.getClassLoader());
            instance.transformer = StandInMixinService.boot(instance, mixinConfigs());
        }
        return instance;
    }

    /** The {@code config} of every {@code [[mixins]]} table of every mods.toml on the class path. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            Enumeration<URL> tomls = MixinClassLoader.class.getClassLoader().getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = MIXIN_CONFIG.matcher(text);
                    while (m.find()) configs.add(m.group(1));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configs;
    }

    /** Runs {@code owner.method(args)} with {@code owner} loaded by the game class loader. */
    public static Object run(String owner, String method, String[] args) throws Exception {
        Thread.currentThread().setContextClassLoader(get());
        Method m = get().loadClass(owner).getMethod(method, String[].class);
        return m.invoke(null, (Object) args);
    }

    static boolean isGame(String name) {
        if (name.startsWith(OWN)) return false;
        for (String p : GAME) if (name.startsWith(p)) return true;
        return false;
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    byte[] rawBytes(String name) throws IOException {
        try (InputStream in = getParent().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // Names outside the listed prefixes, or inside this loader's own package, go straight to
        // the parent loader without being transformed. The mod launcher instead runs every class
        // of the game and mod layers through its transformers.
        if (!isGame(name)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] bytes;
                try {
                    bytes = rawBytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                MixinEnvironment env = MixinEnvironment.getCurrentEnvironment();
                bytes = bytes == null ? transformer.generateClass(env, name) : transformer.transformClassBytes(name, name, bytes);
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
