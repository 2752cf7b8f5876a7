// Stand-in for Forge's ModLoader: finds, constructs and loads the mods as Forge does at start (once; a later call re-reads the configs).
package net.minecraftforge.fml;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Stream;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import net.minecraftforge.registries.RegisterEvent;

public class ModLoader {
    private static final List<String> HOST_PACKAGES = List.of("net/minecraft/", "net/minecraftforge/", "com/mojang/", "software/bernie/");
    private static final String MOD_DESC = "Lnet/minecraftforge/fml/common/Mod";

    public record ModContainer(String modId, Class<?> modClass, IEventBus modBus, Object instance) {
    }

    private static final List<ModContainer> MODS = new ArrayList<>();
    private static EntityRenderersEvent.RegisterRenderers renderers;
    private static boolean loaded;

    public static void load(Path gameDir) {
        if (loaded) {
            loadConfigs(gameDir);
            return;
        }
        loaded = true;
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        ClassLoader loader = context != null ? context : ModLoader.class.getClassLoader();
        List<Class<?>> modClasses = new ArrayList<>();
        List<Class<?>> subscribers = new ArrayList<>();
        for (String name : scan(loader)) {
            Class<?> cls;
            try {
                cls = Class.forName(name, false, loader);
            } catch (ClassNotFoundException | LinkageError e) {
                continue;
            }
            if (cls.isAnnotationPresent(Mod.class)) modClasses.add(cls);
            if (cls.isAnnotationPresent(Mod.EventBusSubscriber.class)) subscribers.add(cls);
        }
        initialise(loader, "net.minecraft.world.level.block.Blocks");
        initialise(loader, "net.minecraft.world.item.Items");
        for (Class<?> cls : modClasses) construct(cls, subscribers);
        loadConfigs(gameDir);
        // Only these four registries get a RegisterEvent here, whereas Forge posts one for every
        // registry.
        List<IForgeRegistry<?>> registries = List.of(ForgeRegistries.BLOCKS, ForgeRegistries.ITEMS, ForgeRegistries.ENTITY_TYPES, ForgeRegistries.SOUND_EVENTS);
        for (IForgeRegistry<?> registry : registries) postModBus(new RegisterEvent(registry));
        EntityAttributeCreationEvent attributes = postModBus(new EntityAttributeCreationEvent());
        attributes.getAttributes().forEach(DefaultAttributes::put);
        if (FMLEnvironment.dist == Dist.CLIENT) renderers = postModBus(new EntityRenderersEvent.RegisterRenderers());
    }

    private static void loadConfigs(Path gameDir) {
        for (ModConfig config : ModLoadingContext.get().getConfigs()) config.load(gameDir.resolve("config"));
    }

    public static EntityRenderersEvent.RegisterRenderers renderers() {
        return renderers;
    }

    private static <E extends Event> E postModBus(E event) {
        for (ModContainer mod : MODS) mod.modBus().post(event);
        return event;
    }

    private static void construct(Class<?> cls, List<Class<?>> subscribers) {
        String modId = cls.getAnnotation(Mod.class).value();
        IEventBus bus = new EventBus();
        FMLJavaModLoadingContext.get().setModEventBus(bus);
        Object instance;
        try {
            var ctor = cls.getDeclaredConstructor();
            ctor.setAccessible(true);
            instance = ctor.newInstance();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException("Mod " + modId + " failed to construct: " + e.getCause(), e.getCause());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod " + modId + " has no usable no-argument constructor", e);
        }
        MODS.add(new ModContainer(modId, cls, bus, instance));
        String pkg = cls.getPackageName();
        for (Class<?> sub : subscribers) {
            Mod.EventBusSubscriber info = sub.getAnnotation(Mod.EventBusSubscriber.class);
            // When modid is empty, this stub decides ownership by package prefix, so a subscriber
            // outside the mod class's package is skipped. Forge instead gives it to the mod whose
            // file contains it.
            boolean mine = info.modid().isEmpty() ? sub.getName().startsWith(pkg + ".") : info.modid().equals(modId);
            if (!mine || !Arrays.asList(info.value()).contains(FMLEnvironment.dist)) continue;
            (info.bus() == Mod.EventBusSubscriber.Bus.MOD ? bus : MinecraftForge.EVENT_BUS).register(sub);
        }
    }

    private static void initialise(ClassLoader loader, String name) {
        try {
            Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * This stub finds mod candidates by searching class files in class-path directories for the
     * Mod annotation's descriptor text, and it does not look inside jars. Forge finds mods from
     * their mods.toml metadata instead.
     */
    private static Set<String> scan(ClassLoader loader) {
        Set<Path> roots = new TreeSet<>();
        try {
            for (URL url : Collections.list(loader.getResources(""))) {
                if (url.getProtocol().equals("file")) roots.add(Paths.get(url.toURI()));
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot list the class path", e);
        }
        for (String entry : System.getProperty("java.class.path", "").split(java.io.File.pathSeparator)) {
            if (!entry.isEmpty() && Files.isDirectory(Paths.get(entry))) roots.add(Paths.get(entry).toAbsolutePath());
        }
        Set<String> names = new TreeSet<>();
        for (Path root : roots) {
            try (Stream<Path> files = Files.walk(root)) {
                files.filter(p -> p.toString().endsWith(".class")).forEach(p -> {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    if (HOST_PACKAGES.stream().noneMatch(rel::startsWith) && mentionsMod(p)) {
                        names.add(rel.substring(0, rel.length() - 6).replace('/', '.'));
                    }
                });
            } catch (IOException | UncheckedIOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        return names;
    }

    private static boolean mentionsMod(Path classFile) {
        try {
            return new String(Files.readAllBytes(classFile), StandardCharsets.ISO_8859_1).contains(MOD_DESC);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
