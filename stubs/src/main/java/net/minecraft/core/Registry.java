// Stand-in for Minecraft's Registry: named entries of one kind, in registration order.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> implements Iterable<T> {
    private final Map<Identifier, T> byId = new LinkedHashMap<>();
    private final Map<T, Identifier> ids = new LinkedHashMap<>();

    public static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        return register(registry, key.identifier(), value);
    }

    public static <V, T extends V> T register(Registry<? super T> registry, Identifier id, T value) {
        // Registration never closes here; Minecraft freezes its registries after startup and then
        // throws on register.
        if (registry.byId.containsKey(id)) throw new IllegalStateException("Duplicate registration " + id);
        @SuppressWarnings("unchecked") Registry<Object> r = (Registry<Object>) registry;
        r.byId.put(id, value);
        r.ids.put(value, id);
        return value;
    }

    public Optional<T> getOptional(Identifier id) { return Optional.ofNullable(byId.get(id)); }
    public Identifier getKey(T value) { return ids.get(value); }
    @Override public Iterator<T> iterator() { return byId.values().iterator(); }
}
