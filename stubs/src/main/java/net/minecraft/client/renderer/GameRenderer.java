// Stand-in for Minecraft's GameRenderer: one frame, recorded: the entities from the camera, the first-person hands, the open screen.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.state.level.FirstPersonHandsAndItemsRenderState;
import net.minecraft.client.renderer.state.level.PlayerRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class GameRenderer {
    private final Minecraft minecraft;
    private final Camera mainCamera = new Camera();
    private final FirstPersonHandsAndItemsRenderer hands;

    public GameRenderer(Minecraft minecraft, EntityModelSet models) {
        this.minecraft = minecraft;
        this.hands = new FirstPersonHandsAndItemsRenderer(models);
    }

    public Camera mainCamera() { return mainCamera; }

    /**
     * Draws a frame and prints what was submitted, a line a submission; with a file, every quad's
     * four vertices go there, one "x y z argb" line each, camera-relative.
     */
    public SubmitNodeStorage render(float partialTick, @Nullable Path file) throws IOException {
        SubmitNodeStorage frame = new SubmitNodeStorage();
        Entity cam = minecraft.getCameraEntity();
        if (minecraft.level != null && cam != null) {
            boolean first = minecraft.options.getCameraType().isFirstPerson();
            mainCamera.setup(cam, !first, partialTick);
            CameraRenderState camera = new CameraRenderState();
            camera.pos = mainCamera.position();
            camera.isFirstPerson = first;
            for (Entity e : minecraft.level.entitiesForRendering()) {
                if (first && e == cam) continue; // no body of one's own in first person
                frame.setOwner(e instanceof Player p ? p.getScoreboardName() : e.getType() + "#" + e.getId());
                minecraft.getEntityRenderDispatcher().submit(e, camera.pos, partialTick, frame, camera);
            }
            LocalPlayer player = minecraft.player;
            if (first && player != null && cam == player) {
                frame.setOwner("hands");
                PlayerRenderState playerState = new PlayerRenderState();
                playerState.skin = player.getSkin();
                // The hands get fixed daylight, where Minecraft reads the packed light at the
                // player's position.
                playerState.lightCoords = LightTexture.DAYLIGHT;
                FirstPersonHandsAndItemsRenderState handsState = new FirstPersonHandsAndItemsRenderState();
                handsState.mainHand = player.getMainHandItem();
                handsState.offHand = player.getItemBySlot(EquipmentSlot.OFFHAND);
                hands.submitHandsWithItems(partialTick, new PoseStack(), frame, playerState, handsState);
            }
        }
        // The frame is printed, and optionally dumped to a file, instead of being drawn on the GPU
        // as in Minecraft.
        for (SubmitNodeStorage.Node n : frame.nodes()) minecraft.print(n.describe());
        if (file != null) {
            try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
                for (SubmitNodeStorage.Node n : frame.nodes()) for (SubmitNodeStorage.Vertex v : n.vertices()) out.println(v);
            }
        }
        Screen screen = minecraft.gui.screen();
        if (screen != null) {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            screen.extractBackground(graphics, minecraft.mouseX, minecraft.mouseY, partialTick);
            screen.extractRenderState(graphics, minecraft.mouseX, minecraft.mouseY, partialTick);
            for (String line : graphics.drawn()) minecraft.print("[screen] " + line);
        }
        return frame;
    }
}
