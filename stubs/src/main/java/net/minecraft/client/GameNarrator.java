// Stand-in for Minecraft's GameNarrator: the empty screen title.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

public final class GameNarrator {
    private GameNarrator() {}

    public static final Component NO_TITLE = Component.literal("");
}
