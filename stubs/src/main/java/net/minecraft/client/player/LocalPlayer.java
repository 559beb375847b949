// Stand-in for Minecraft's LocalPlayer: the player this client drives, walking from the held keys.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Input;

public class LocalPlayer extends AbstractClientPlayer {
    public ClientInput input = new ClientInput();

    public LocalPlayer(ClientLevel level, String name) { super(level, name); }

    @Override public boolean isLocalInstanceAuthoritative() { return true; }

    /** Walks unless riding; an open screen takes the keys. */
    @Override
    public void tick() {
        super.tick();
        yHeadRot = getYRot();
        if (isPassenger()) return;
        moveWith(Minecraft.getInstance().gui.screen() == null ? input.keyPresses : Input.EMPTY);
        yBodyRot = getYRot();
    }

    @Override
    public void sendOverlayMessage(Component message) { Minecraft.getInstance().gui.setOverlayMessage(message); }
}
