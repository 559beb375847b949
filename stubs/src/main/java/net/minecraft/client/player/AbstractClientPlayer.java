// Stand-in for Minecraft's AbstractClientPlayer: a player on the client, with its skin.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.player.PlayerSkin;

public abstract class AbstractClientPlayer extends Player {
    protected AbstractClientPlayer(ClientLevel level, String name) { super(level, name); }

    @Override public ClientLevel level() { return (ClientLevel) super.level(); }

    /** skins/<name>.png of the game dir when there is one, else the default skin. */
    public PlayerSkin getSkin() { return Minecraft.getInstance().getSkinManager().skinOf(getScoreboardName()); }
}
