// Stand-in for Minecraft's EntityModelSet: bakes the player model (wide or slim, 64x64 skin) and its armour layers (64x32).
package net.minecraft.client.model.geom;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EntityModelSet {
    /**
     * The player: head, body, arms and legs as children of the root, each with its outer layer
     * (hat, jacket, sleeves, pants) as a child grown by 0.5 (hat) or 0.25; slim arms are 3 pixels
     * wide. Armour: the same parts on the armour texture, grown by 0.5 (inner, leggings) or 1.
     */
    public ModelPart bakeLayer(ModelLayerLocation layer) {
        if (layer.equals(ModelLayers.PLAYER_INNER_ARMOR) || layer.equals(ModelLayers.PLAYER_OUTER_ARMOR)) {
            return armour(layer.equals(ModelLayers.PLAYER_INNER_ARMOR) ? 0.5F : 1.0F);
        }
        boolean slim = layer.equals(ModelLayers.PLAYER_SLIM);
        float arm = slim ? 3 : 4;
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, box(0, 0, -4, -8, -4, 8, 8, 8, 0, false, 64), "hat", box(32, 0, -4, -8, -4, 8, 8, 8, 0.5F, false, 64)));
        parts.put("body", part(0, 0, 0, box(16, 16, -4, 0, -2, 8, 12, 4, 0, false, 64), "jacket", box(16, 32, -4, 0, -2, 8, 12, 4, 0.25F, false, 64)));
        parts.put("right_arm", part(-5, 2, 0, box(40, 16, slim ? -2 : -3, -2, -2, arm, 12, 4, 0, false, 64),
                "right_sleeve", box(40, 32, slim ? -2 : -3, -2, -2, arm, 12, 4, 0.25F, false, 64)));
        parts.put("left_arm", part(5, 2, 0, box(32, 48, -1, -2, -2, arm, 12, 4, 0, false, 64),
                "left_sleeve", box(48, 48, -1, -2, -2, arm, 12, 4, 0.25F, false, 64)));
        parts.put("right_leg", part(-1.9F, 12, 0, box(0, 16, -2, 0, -2, 4, 12, 4, 0, false, 64),
                "right_pants", box(0, 32, -2, 0, -2, 4, 12, 4, 0.25F, false, 64)));
        parts.put("left_leg", part(1.9F, 12, 0, box(16, 48, -2, 0, -2, 4, 12, 4, 0, false, 64),
                "left_pants", box(0, 48, -2, 0, -2, 4, 12, 4, 0.25F, false, 64)));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart armour(float grow) {
        Map<String, ModelPart> parts = new LinkedHashMap<>();
        parts.put("head", part(0, 0, 0, box(0, 0, -4, -8, -4, 8, 8, 8, grow, false, 32), null, null));
        parts.put("body", part(0, 0, 0, box(16, 16, -4, 0, -2, 8, 12, 4, grow, false, 32), null, null));
        parts.put("right_arm", part(-5, 2, 0, box(40, 16, -3, -2, -2, 4, 12, 4, grow, false, 32), null, null));
        parts.put("left_arm", part(5, 2, 0, box(40, 16, -1, -2, -2, 4, 12, 4, grow, true, 32), null, null));
        parts.put("right_leg", part(-1.9F, 12, 0, box(0, 16, -2, 0, -2, 4, 12, 4, grow, false, 32), null, null));
        parts.put("left_leg", part(1.9F, 12, 0, box(0, 16, -2, 0, -2, 4, 12, 4, grow, true, 32), null, null));
        return new ModelPart(List.of(), parts);
    }

    private static ModelPart.Cube box(int u, int v, float x, float y, float z, float w, float h, float d, float grow,
                                      boolean mirror, int texH) {
        return new ModelPart.Cube(u, v, x, y, z, w, h, d, grow, grow, grow, mirror, 64, texH, ModelPart.Cube.allFaces());
    }

    private static ModelPart part(float px, float py, float pz, ModelPart.Cube cube, String outer, ModelPart.Cube outerCube) {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        if (outer != null) children.put(outer, new ModelPart(List.of(outerCube), new LinkedHashMap<>()));
        ModelPart p = new ModelPart(List.of(cube), children);
        p.setPos(px, py, pz);
        return p;
    }
}
