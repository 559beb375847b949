// Stand-in for Minecraft's BlockAndTintGetter: a block reader that can answer colour and light questions.
package net.minecraft.client.renderer.block;

import net.minecraft.world.level.BlockGetter;

public interface BlockAndTintGetter extends BlockGetter {}
