// Stand-in for Minecraft's EntityRendererProvider: makes a renderer from the shared renderer context.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T, ?> create(Context context);

    /**
     * Only the model set and equipment assets are carried, where Minecraft's context also has
     * things such as the font and item model resolver.
     */
    class Context {
        private final EntityModelSet modelSet;
        private final EquipmentAssetManager equipmentAssets;

        public Context(EntityModelSet modelSet, EquipmentAssetManager equipmentAssets) {
            this.modelSet = modelSet;
            this.equipmentAssets = equipmentAssets;
        }

        public EntityModelSet getModelSet() { return modelSet; }
        public EquipmentAssetManager getEquipmentAssets() { return equipmentAssets; }
    }
}
