// Stand-in for Fabric Loader's Knot: the start, which boots Mixin and runs the game through the transforming loader.
package net.fabricmc.loader.impl;

import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.nio.file.Path;

import com.google.gson.JsonObject;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.service.MixinService;

public final class Knot {
    private static ClassLoader loader;

    public static void main(String[] args) throws Throwable {
        for (int i = 0; i + 1 < args.length; i++) {
            if (args[i].equals("--gameDir")) {
                FabricLoaderImpl.setGameDir(Path.of(args[i + 1]));
            }
        }
        ClassLoader knot = boot();
        Thread.currentThread().setContextClassLoader(knot);
        Class<?> main = Class.forName("net.minecraft.client.main.Main", false, knot);
        MethodHandles.publicLookup()
            .findStatic(main, "main", MethodType.methodType(void.class, String[].class))
            .invokeExact(args);
    }

    /** Boots Mixin and MixinExtras with every mod's mixin configs, once per JVM, and returns the transforming loader. */
    public static synchronized ClassLoader boot() {
        if (loader == null) {
            MixinBootstrap.init();
            KnotMixinService service = (KnotMixinService) MixinService.getService();
            loader = new KnotClassLoader(Knot.class.getClassLoader(), service.createTransformer());
            MixinExtrasBootstrap.init();
            for (JsonObject mod : FabricLoaderImpl.modJsons(Knot.class.getClassLoader())) {
                for (String config : FabricLoaderImpl.strings(mod, "mixins")) {
                    Mixins.addConfiguration(config);
                }
            }
            // The side is fixed to client here, whereas Fabric Loader's Knot sets it from the
            // environment it launches, client or server.
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            service.gotoPhase(MixinEnvironment.Phase.DEFAULT);
        }
        return loader;
    }
}
