/*
 * Turns the four worn equipment stacks into 64×32 ARGB overlays, one per piece, by tinting and
 * stacking the non-player texture layers of each piece's equipment asset. of() builds a text key
 * per slot from the asset id and dye, and uses it in three caches: whole armour sets by the joined
 * key, single piece overlays by key plus layer type, and resampled textures by identifier. over()
 * then gives the overlays that cover one body part. While assets is null or the armour option is
 * off, of() returns NONE, and reset() drops all three caches.
 */
package app.blockmap.cubeshift.client;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.model.EquipmentAssetManager;
import net.minecraft.client.resources.model.EquipmentClientInfo;
import net.minecraft.core.component.DataComponents;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.ARGB;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.equipment.Equippable;

import org.jspecify.annotations.Nullable;

/**
 * The worn armour as 64×32 pixel overlays, one per piece, built from the
 * equipment assets and dye of each piece. Cached on a key made of the pieces'
 * asset ids and dye colours.
 */
public final class Armor {

    /**
     * Its empty key marks it as empty for isEmpty(). Every key built in of() holds "|" separators,
     * so a built set is never empty.
     */
    public static final Armor NONE = new Armor(null, null, null, null, "");

    static @Nullable EquipmentAssetManager assets;

    /**
     * Each array, when present, holds 64*32 row-major pixels at index y*64+x. Painted pixels are
     * fully opaque and the rest stay 0. A slot is null when its piece paints nothing.
     */
    final int @Nullable [] head, chest, legs, feet;
    final String key;

    private Armor(int @Nullable [] head, int @Nullable [] chest, int @Nullable [] legs, int @Nullable [] feet,
            String key) {
        this.head = head;
        this.chest = chest;
        this.legs = legs;
        this.feet = feet;
        this.key = key;
    }

    public boolean isEmpty() {
        return key.isEmpty();
    }

    private static final Map<String, Armor> CACHE = new HashMap<>();
    private static final Map<String, int[]> PIECES = new HashMap<>();
    private static final Map<Identifier, int[]> TEXTURES = new HashMap<>();

    /**
     * Empties all three caches, so the next of() reads textures again from the resource manager.
     */
    public static void reset() {
        CACHE.clear();
        PIECES.clear();
        TEXTURES.clear();
    }

    public static Armor of(ItemStack head, ItemStack chest, ItemStack legs, ItemStack feet) {
        if (!ClientConfig.get().armor || assets == null)
            return NONE;
        String kh = pieceKey(head, EquipmentSlot.HEAD);
        String kc = pieceKey(chest, EquipmentSlot.CHEST);
        String kl = pieceKey(legs, EquipmentSlot.LEGS);
        String kf = pieceKey(feet, EquipmentSlot.FEET);
        // Returns NONE only when no slot holds an equippable item with an asset id meant for that
        // slot.
        if (kh == null && kc == null && kl == null && kf == null)
            return NONE;
        // An empty slot shows as "null" in the key, so a set with only boots might be
        // "null|null|null|ns:a#0".
        String key = kh + "|" + kc + "|" + kl + "|" + kf;
        Armor cached = CACHE.get(key);
        if (cached != null)
            return cached;
        Armor made = new Armor(
                piece(head, kh, EquipmentClientInfo.LayerType.HUMANOID),
                piece(chest, kc, EquipmentClientInfo.LayerType.HUMANOID),
                piece(legs, kl, EquipmentClientInfo.LayerType.HUMANOID_LEGGINGS),
                piece(feet, kf, EquipmentClientInfo.LayerType.HUMANOID), key);
        // The whole cache is cleared once it passes 256 entries, so it never holds more than 257
        // sets.
        if (CACHE.size() > 256)
            CACHE.clear();
        CACHE.put(key, made);
        return made;
    }

    /** Asset id and dye of the piece worn in the slot, or null when there is none. */
    private static @Nullable String pieceKey(ItemStack stack, EquipmentSlot slot) {
        Equippable eq = stack.get(DataComponents.EQUIPPABLE);
        // The stack must be equippable, meant for this very slot and carry an asset id. A
        // helmet-slot item placed in the chest slot therefore counts as no piece.
        if (eq == null || eq.slot() != slot || eq.assetId().isEmpty())
            return null;
        // An undyed piece gets "#0". A dye of 0xA06540 gives "#a06540".
        return eq.assetId().get().identifier() + "#" + Integer.toHexString(DyedItemColor.getOrDefault(stack, 0));
    }

    /**
     * One piece's overlay at a layer type, cached. Null when the piece paints
     * nothing.
     */
    private static int @Nullable [] piece(ItemStack stack, @Nullable String key, EquipmentClientInfo.LayerType type) {
        if (key == null || assets == null)
            return null;
        // The layer type is added to the key because leggings are built from a different layer
        // type than the other three pieces.
        String pk = key + "@" + type.getSerializedName();
        int[] cached = PIECES.get(pk);
        if (cached != null)
            return cached;
        Equippable eq = stack.get(DataComponents.EQUIPPABLE);
        // The key was non-null, so pieceKey already found EQUIPPABLE with an asset id on this
        // stack, and orElseThrow has a value to return.
        List<EquipmentClientInfo.Layer> layers = assets.get(eq.assetId().orElseThrow()).getLayers(type);
        int dye = DyedItemColor.getOrDefault(stack, 0);
        int[] out = new int[64 * 32];
        boolean any = false;
        for (EquipmentClientInfo.Layer layer : layers) {
            if (layer.usePlayerTexture())
                continue;
            // A zero tint drops the whole layer. See layerColor.
            int tint = layerColor(layer, dye);
            if (tint == 0)
                continue;
            int[] tex = texture(layer.getTextureLocation(type));
            if (tex == null)
                continue;
            for (int i = 0; i < out.length; i++) {
                int c = tex[i];
                // Only pixels with alpha of 26 or more are copied, and they are made opaque. A
                // later layer overwrites an earlier one wherever both paint.
                if ((c >>> 24) >= 26) {
                    out[i] = 0xFF000000 | (ARGB.multiply(c, tint) & 0xFFFFFF);
                    any = true;
                }
            }
        }
        // A piece whose layers were all skipped, or all transparent, becomes null, so over()
        // leaves it out.
        if (!any)
            out = null;
        PIECES.put(pk, out);
        return out;
    }

    /** What colour a layer paints with; 0 skips the layer. */
    private static int layerColor(EquipmentClientInfo.Layer layer, int dye) {
        Optional<EquipmentClientInfo.Dyeable> dyeable = layer.dyeable();
        if (dyeable.isPresent()) {
            // An undyed dyeable layer uses its undyed colour when it has one. Otherwise it gets 0
            // and is skipped. A dye value of exactly 0 counts as undyed.
            int undyed = dyeable.get().colorWhenUndyed().map(ARGB::opaque).orElse(0);
            return dye != 0 ? ARGB.opaque(dye) : undyed;
        }
        // Opaque white, so ARGB.multiply keeps the texture's own colour.
        return 0xFFFFFFFF;
    }

    private static int @Nullable [] texture(Identifier id) {
        // containsKey, not a null check, so a texture that failed to load is remembered as null
        // and not read again.
        if (TEXTURES.containsKey(id))
            return TEXTURES.get(id);
        int[] px = null;
        try {
            Optional<Resource> res = Minecraft.getInstance().getResourceManager().getResource(id);
            if (res.isPresent()) {
                try (InputStream in = res.get().open(); NativeImage img = NativeImage.read(in)) {
                    int w = img.getWidth(), h = img.getHeight();
                    px = new int[64 * 32];
                    // Nearest-sample resize to 64×32 whatever the source size. For a 128×64 image,
                    // x=10 reads source column 10*128/64 = 20.
                    for (int y = 0; y < 32; y++)
                        for (int x = 0; x < 64; x++)
                            px[y * 64 + x] = img.getPixel(x * w / 64, y * h / 32);
                }
            }
        } catch (Exception e) {
            // Any read or decode failure leaves this texture with no pixels, and the layer that
            // uses it is skipped.
            px = null;
        }
        TEXTURES.put(id, px);
        return px;
    }

    /**
     * The pieces that cover a body part, in paint order. Helmet over the head,
     * chestplate and leggings over the body, chestplate over the arms, boots
     * then leggings over the legs.
     */
    List<int[]> over(int part) {
        // Any part that is not the head, the body or an arm is a leg. Pieces come out in the order
        // added, at most two.
        List<int[]> out = new ArrayList<>(2);
        switch (part) {
        case VoxelBody.HEAD -> add(out, head);
        case VoxelBody.BODY -> {
            add(out, chest);
            add(out, legs);
        }
        case VoxelBody.RIGHT_ARM, VoxelBody.LEFT_ARM -> add(out, chest);
        default -> { // legs
            add(out, feet);
            add(out, legs);
        }
        }
        return out;
    }

    private static void add(List<int[]> out, int @Nullable [] piece) {
        if (piece != null)
            out.add(piece);
    }
}
