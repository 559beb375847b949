// Stand-in for Minecraft's SynchedEntityData: an entity's synced values, with the changed ones marked dirty.
package net.minecraft.network.syncher;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SynchedEntityData {
    private static int nextId;

    private final Map<Integer, Item<?>> items;

    private SynchedEntityData(Map<Integer, Item<?>> items) { this.items = items; }

    /** A new accessor; ids are unique across all classes. */
    public static <T> EntityDataAccessor<T> defineId(Class<?> owner, EntityDataSerializer<T> serializer) {
        // The owner class is ignored; Minecraft numbers ids per class, continuing from the
        // superclass's highest id.
        return new EntityDataAccessor<>(nextId++, serializer);
    }

    @SuppressWarnings("unchecked")
    private <T> Item<T> item(EntityDataAccessor<T> key) {
        Item<T> item = (Item<T>) items.get(key.id());
        if (item == null) throw new IllegalArgumentException("Data value id " + key.id() + " is not defined");
        return item;
    }

    public <T> T get(EntityDataAccessor<T> key) { return item(key).value; }

    public <T> void set(EntityDataAccessor<T> key, T value) {
        Item<T> item = item(key);
        if (!value.equals(item.value)) {
            item.value = value;
            item.dirty = true;
        }
    }

    /** The changed values, copied for the other side, and clears their dirty marks; null if none changed. */
    public List<DataValue<?>> packDirty() {
        List<DataValue<?>> out = null;
        for (Item<?> i : items.values()) {
            if (!i.dirty) continue;
            i.dirty = false;
            if (out == null) out = new ArrayList<>();
            out.add(i.pack());
        }
        return out;
    }

    /** Every value, for a newly seen entity. */
    public List<DataValue<?>> getNonDefaultValues() {
        // Minecraft's version returns only values changed from their defaults, and null when there
        // are none.
        List<DataValue<?>> out = new ArrayList<>();
        for (Item<?> i : items.values()) out.add(i.pack());
        return out;
    }

    public void assignValues(List<DataValue<?>> values) {
        for (DataValue<?> v : values) assign(v);
    }

    /**
     * Sets the value silently; Minecraft also checks that the serializers match and notifies the
     * entity through onSyncedDataUpdated.
     */
    private <T> void assign(DataValue<T> v) { item(v.accessor()).value = v.value(); }

    public record DataValue<T>(EntityDataAccessor<T> accessor, T value) {}

    private static final class Item<T> {
        final EntityDataAccessor<T> accessor;
        T value;
        boolean dirty;

        Item(EntityDataAccessor<T> accessor, T value) {
            this.accessor = accessor;
            this.value = value;
        }

        DataValue<T> pack() { return new DataValue<>(accessor, accessor.serializer().copy(value)); }
    }

    public static class Builder {
        private final Map<Integer, Item<?>> items = new LinkedHashMap<>();

        public Builder(Object owner) {}

        public <T> Builder define(EntityDataAccessor<T> key, T value) {
            if (items.containsKey(key.id())) throw new IllegalArgumentException("Duplicate id value for " + key.id());
            items.put(key.id(), new Item<>(key, value));
            return this;
        }

        public SynchedEntityData build() { return new SynchedEntityData(items); }
    }
}
