/*
 * Checks that the ModelPartAccessor mixin is applied in the test game: a baked player model's head
 * is cast to it and its cube list is read.
 */
package app.blockmap.cubeshift.client;

import static org.junit.jupiter.api.Assertions.assertEquals;

import app.blockmap.cubeshift.client.mixin.ModelPartAccessor;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.player.PlayerModel;

import org.junit.jupiter.api.Test;

/** The mod's mixins are applied to the game the tests see. */
class MixinTest {
    @Test
    void modelPartsExposeTheirCubes() {
        PlayerModel model = new PlayerModel(new EntityModelSet().bakeLayer(ModelLayers.PLAYER), false);
        assertEquals(1, ((ModelPartAccessor) model.head).cubeshift$cubes().size());
        // The head is a single cube 8 units wide, so maxX minus minX is 8.
        assertEquals(8f, ((ModelPartAccessor) model.head).cubeshift$cubes().get(0).maxX - ((ModelPartAccessor) model.head).cubeshift$cubes().get(0).minX);
    }
}
