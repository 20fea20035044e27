// Stand-in for what NeoForge and Mixin do when the game starts, and for the code that Mixin weaves in
// at a hooked method's RETURN. It names no mod: it learns the mod id and the mixin configs from
// META-INF/neoforge.mods.toml, the mod class from its @Mod annotation, and each hook from the
// configs' client mixins and their @Mixin and @Inject annotations. It hooks static methods only.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.neoforged.fml.common.Mod;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.Type;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;
import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;

public final class StandInLoader {

    /** An @Inject handler bound to the target method at whose RETURN it runs. */
    public record Hook(Method target, Method handler, boolean cancellable) {}

    public final String modId;
    /** The constructed @Mod class. */
    public final Object mod;
    public final List<Hook> hooks = new ArrayList<>();

    private StandInLoader(String modId, Object mod) {
        this.modId = modId;
        this.mod = mod;
    }

    /** Loads the mod whose metadata is on the class path and binds its client mixins. */
    public static StandInLoader load() throws Exception {
        ClassLoader loader = StandInLoader.class.getClassLoader();
        URL metadata = loader.getResource("META-INF/neoforge.mods.toml");
        if (metadata == null) throw new IllegalStateException("No META-INF/neoforge.mods.toml on the class path");
        TomlParseResult toml;
        try (InputStream in = metadata.openStream()) {
            toml = Toml.parse(in);
        }
        if (toml.hasErrors()) throw new IllegalStateException("neoforge.mods.toml: " + toml.errors());
        String modId = toml.getArray("mods").getTable(0).getString("modId");
        // The @Mod class is looked for in the class-path folder that holds the metadata.
        Path entry = Path.of(metadata.toURI()).getParent().getParent();
        String modClass;
        try (Stream<Path> files = Files.walk(entry)) {
            modClass = files.filter(f -> f.toString().endsWith(".class")).map(StandInLoader::read)
                    .filter(node -> modId.equals(value(node.visibleAnnotations, Mod.class, "value")))
                    .map(node -> Type.getObjectType(node.name).getClassName()).findFirst()
                    .orElseThrow(() -> new IllegalStateException("No class annotated @Mod(\"" + modId + "\") in " + entry));
        }
        StandInLoader loaded = new StandInLoader(modId,
                Class.forName(modClass, true, loader).getDeclaredConstructor().newInstance());
        TomlArray mixins = toml.getArray("mixins");
        for (int i = 0; mixins != null && i < mixins.size(); i++) {
            loaded.bind(loader, mixins.getTable(i).getString("config"));
        }
        return loaded;
    }

    private void bind(ClassLoader loader, String configName) throws Exception {
        JsonObject config;
        try (Reader in = new InputStreamReader(Objects.requireNonNull(loader.getResourceAsStream(configName),
                "No mixin config " + configName), StandardCharsets.UTF_8)) {
            config = new Gson().fromJson(in, JsonObject.class);
        }
        for (JsonElement entry : config.getAsJsonArray("client")) {
            String mixinName = config.get("package").getAsString() + "." + entry.getAsString();
            // @Mixin is kept in the class file only, so it is read from there, as Mixin reads it.
            ClassNode node = read(Path.of(loader.getResource(mixinName.replace('.', '/') + ".class").toURI()));
            List<String> targets = new ArrayList<>();
            if (value(node.invisibleAnnotations, Mixin.class, "targets") instanceof List<?> names) {
                names.forEach(name -> targets.add((String) name));
            }
            if (value(node.invisibleAnnotations, Mixin.class, "value") instanceof List<?> types) {
                types.forEach(type -> targets.add(((Type) type).getClassName()));
            }
            Class<?> mixin = Class.forName(mixinName, true, loader);
            for (String targetName : targets) {
                Class<?> target = Class.forName(targetName, true, loader);
                for (Method handler : mixin.getDeclaredMethods()) {
                    Inject inject = handler.getAnnotation(Inject.class);
                    if (inject == null) continue;
                    for (At at : inject.at()) {
                        if (!"RETURN".equals(at.value())) throw new IllegalStateException(handler + ": only RETURN is woven here");
                    }
                    Class<?>[] params = handler.getParameterTypes();
                    for (String method : inject.method()) {
                        Method hooked;
                        try {
                            hooked = target.getDeclaredMethod(method, Arrays.copyOf(params, params.length - 1));
                        } catch (NoSuchMethodException e) {
                            throw new IllegalStateException(targetName + " has no " + method + " for " + handler, e);
                        }
                        hooked.setAccessible(true);
                        handler.setAccessible(true);
                        hooks.add(new Hook(hooked, handler, inject.cancellable()));
                    }
                }
            }
        }
    }

    /** Calls the hooked static method with its arguments, then runs its RETURN handlers on the result. */
    public Object call(String method, Object... args) throws Exception {
        Method target = hooks.stream().map(Hook::target).filter(m -> m.getName().equals(method)).findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Nothing hooks " + method));
        return atReturn(method, target.invoke(null, args), args);
    }

    /** What woven code does at the method's RETURN: each handler sees the result and may replace it. */
    public Object atReturn(String method, Object result, Object... args) throws Exception {
        for (Hook hook : hooks) {
            if (!hook.target().getName().equals(method)) continue;
            CallbackInfoReturnable<Object> cir = new CallbackInfoReturnable<>(method, hook.cancellable(), result);
            Object[] withCir = Arrays.copyOf(args, args.length + 1);
            withCir[args.length] = cir;
            hook.handler().invoke(null, withCir);
            result = cir.getReturnValue();
        }
        return result;
    }

    private static ClassNode read(Path classFile) {
        try {
            ClassNode node = new ClassNode();
            new ClassReader(Files.readAllBytes(classFile)).accept(node, ClassReader.SKIP_CODE);
            return node;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The named value of the annotation of the given type among those read, or null. */
    private static Object value(List<AnnotationNode> annotations, Class<?> type, String name) {
        for (AnnotationNode annotation : annotations == null ? List.<AnnotationNode>of() : annotations) {
            if (!annotation.desc.equals(Type.getDescriptor(type)) || annotation.values == null) continue;
            for (int i = 0; i < annotation.values.size(); i += 2) {
                if (name.equals(annotation.values.get(i))) return annotation.values.get(i + 1);
            }
        }
        return null;
    }
}
