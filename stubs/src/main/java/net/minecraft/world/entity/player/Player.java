// Stand-in for Minecraft's Player: a named player with crouching and walking, swimming and jumping.
package net.minecraft.world.entity.player;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Player extends LivingEntity {
    private static final EntityDimensions CROUCHING = new EntityDimensions(0.6F, 1.5F, 1.27F);

    private final String name;
    private final Abilities abilities = new Abilities();

    protected Player(Level level, String name) {
        super(EntityType.PLAYER, level);
        this.name = name;
        setUUID(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)));
    }

    public String getScoreboardName() { return name; }
    @Override public Component getName() { return Component.literal(name); }
    public Abilities getAbilities() { return abilities; }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return pose == Pose.CROUCHING ? CROUCHING : super.getDimensions(pose);
    }

    /** Shows a message above the hotbar of this player's client, if it has one. */
    public void sendOverlayMessage(Component message) {}

    /**
     * One tick of walking from held keys: along the look on the ground and in the air, sprinting
     * faster and sneaking slower; jumping off the ground; sinking slowly and swimming up in water.
     */
    protected void moveWith(Input in) {
        setPose(in.shift() && !isInWater() ? Pose.CROUCHING : Pose.STANDING);
        float f = (in.forward() ? 1 : 0) - (in.backward() ? 1 : 0);
        float s = (in.left() ? 1 : 0) - (in.right() ? 1 : 0);
        double yaw = getYRot() * Mth.DEG_TO_RAD;
        double len = Math.sqrt(f * f + s * s);
        double ix = 0, iz = 0;
        if (len > 0) {
            ix = (-Math.sin(yaw) * f + Math.cos(yaw) * s) / len;
            iz = (Math.cos(yaw) * f + Math.sin(yaw) * s) / len;
        }
        Vec3 v = getDeltaMovement();
        double vy;
        double keep, push;
        if (isInWater()) {
            keep = 0.8;
            push = 0.02;
            vy = v.y * 0.8 - 0.02 + (in.jump() ? 0.06 : 0);
        } else {
            boolean ground = onGround();
            keep = ground ? 0.546 : 0.91;
            push = ground ? (in.shift() ? 0.03 : in.sprint() && f > 0 ? 0.13 : 0.1) : 0.02;
            vy = ground && in.jump() ? 0.42 : (v.y - getDefaultGravity()) * 0.98;
        }
        setDeltaMovement(v.x * keep + ix * push, vy, v.z * keep + iz * push);
        move(MoverType.SELF, getDeltaMovement());
    }
}
