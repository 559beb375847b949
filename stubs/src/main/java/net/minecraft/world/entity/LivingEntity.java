// Stand-in for Minecraft's LivingEntity: health, body and head turn, equipment, swinging and dismounting.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public boolean swinging;
    public int swingTime;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);

    protected LivingEntity(EntityType<?> type, Level level) { super(type, level); }

    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    /**
     * Always false in this stub. The game reports true while the entity has a sleeping position.
     */
    public boolean isSleeping() { return false; }
    public boolean onClimbable() { return false; }
    public boolean isFallFlying() { return false; }
    @Override protected double getDefaultGravity() { return 0.08; }

    @Override public float getYHeadRot() { return yHeadRot; }
    @Override public void setYHeadRot(float yHeadRot) { this.yHeadRot = yHeadRot; }
    @Override public void setYBodyRot(float yBodyRot) { this.yBodyRot = yBodyRot; }

    @Override
    public void setOldPosAndRot() {
        super.setOldPosAndRot();
        yBodyRotO = yBodyRot;
        yHeadRotO = yHeadRot;
    }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }

    /** Starts an arm swing, which lasts six ticks. */
    public void swing() {
        swinging = true;
        swingTime = 0;
    }

    public boolean isSwinging() { return swinging; }

    @Override
    public void tick() {
        super.tick();
        // The game's swing length is six ticks only by default; effects such as haste or mining
        // fatigue change it. This stub always ends the swing after six ticks.
        if (swinging && ++swingTime >= 6) {
            swinging = false;
            swingTime = 0;
        }
    }

    /** Leaving a vehicle puts the body where the vehicle says; on a client, where the server says. */
    @Override
    public void stopRiding() {
        Entity old = getVehicle();
        super.stopRiding();
        if (old != null && getVehicle() == null && !level().isClientSide()) dismountVehicle(old);
    }

    public void dismountVehicle(Entity vehicle) {
        Vec3 at = vehicle.getDismountLocationForPassenger(this);
        dismountTo(at.x, at.y, at.z);
    }

    public void dismountTo(double x, double y, double z) { teleportTo(x, y, z); }
}
