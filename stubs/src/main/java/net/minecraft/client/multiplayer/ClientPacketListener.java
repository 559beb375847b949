// Stand-in for Minecraft's ClientPacketListener: this client's side of its connection to the server.
package net.minecraft.client.multiplayer;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetPassengersPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.InterpolationHandler;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Input;

public class ClientPacketListener implements PacketSender {
    private final Minecraft minecraft;
    private final ClientLevel level;
    private ServerPlayer serverPlayer;

    public ClientPacketListener(Minecraft minecraft, ClientLevel level) {
        this.minecraft = minecraft;
        this.level = level;
    }

    public ClientLevel getLevel() { return level; }
    public ServerPlayer serverPlayer() { return serverPlayer; }
    public void setServerPlayer(ServerPlayer player) { serverPlayer = player; }

    public void handleSetEntityPassengersPacket(ClientboundSetPassengersPacket packet) {
        Entity vehicle = level.getEntity(packet.getVehicle());
        if (vehicle == null) return; // not seen here yet: it comes with the next sync
        Set<Entity> want = new HashSet<>();
        for (int id : packet.getPassengers()) {
            Entity e = level.getEntity(id);
            if (e != null) want.add(e);
        }
        for (Entity e : vehicle.getPassengers()) if (!want.contains(e)) e.stopRiding();
        for (Entity e : want) if (e.getVehicle() != vehicle) e.startRiding(vehicle, true, false);
    }

    public void handleOverlay(Component message) { minecraft.gui.setOverlayMessage(message); }

    public void handleSystemChat(Component message) { minecraft.print("[chat] " + message.getString()); }

    public void handleSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        level.playLocalSound(x, y, z, sound, source, volume, pitch, false);
    }

    /** The server moved the local player, off its vehicle first if the server took it off. */
    public void handleTeleport(ServerPlayer player) {
        LocalPlayer p = minecraft.player;
        if (p == null) return;
        if (p.isPassenger() && !player.isPassenger()) p.stopRiding();
        p.snapTo(player.getX(), player.getY(), player.getZ(), player.getYRot(), player.getXRot());
        p.setDeltaMovement(player.getDeltaMovement());
    }

    /** A copy of a server entity this client has not seen, made with its type's factory, as it is now. */
    public void handleAddEntity(Entity s) {
        if (level.getEntity(s.getId()) != null || s instanceof ServerPlayer sp && sp.connection.client() == this) return;
        Entity c = s instanceof ServerPlayer sp ? new RemotePlayer(level, sp.getScoreboardName()) : s.getType().create(level);
        if (c == null) return;
        c.setId(s.getId());
        c.setUUID(s.getUUID());
        c.snapTo(s.getX(), s.getY(), s.getZ(), s.getYRot(), s.getXRot());
        c.setDeltaMovement(s.getDeltaMovement());
        c.setOnGround(s.onGround());
        c.getEntityData().assignValues(s.getEntityData().getNonDefaultValues());
        level.addEntity(c);
    }

    /**
     * Brings the copies in step with the server's entities: new ones are made with their type's
     * factory, riders are seated, positions (not of what this client drives), synced data and
     * equipment are copied, and gone ones are removed.
     */
    public void syncEntities(ServerLevel server, Map<Integer, List<SynchedEntityData.DataValue<?>>> dirty) {
        List<Entity> theirs = server.getEntities();
        Set<Integer> ids = new HashSet<>();
        for (Entity s : theirs) {
            ids.add(s.getId());
            handleAddEntity(s);
        }
        for (Entity s : theirs) {
            Entity c = level.getEntity(s.getId());
            if (c == null) continue;
            Entity want = s.getVehicle() == null ? null : level.getEntity(s.getVehicle().getId());
            if (c.getVehicle() != want) {
                if (want == null) c.stopRiding();
                else c.startRiding(want, true, false);
            }
        }
        for (Entity s : theirs) {
            Entity c = level.getEntity(s.getId());
            if (c == null) continue;
            List<SynchedEntityData.DataValue<?>> d = dirty.get(s.getId());
            if (d != null) c.getEntityData().assignValues(d);
            if (s instanceof LivingEntity sl && c instanceof LivingEntity cl) {
                for (EquipmentSlot slot : EquipmentSlot.values()) cl.setItemSlot(slot, sl.getItemBySlot(slot));
                if (c == minecraft.player) continue; // the rest of the local player is this client's own
                cl.setYHeadRot(sl.getYHeadRot());
                cl.setYBodyRot(sl.yBodyRot);
                cl.swinging = sl.swinging;
                c.setPose(s.getPose());
            }
            if (c.isLocalInstanceAuthoritative()) continue;
            InterpolationHandler lerp = c.interpolation();
            if (lerp != null) lerp.interpolateTo(s.position(), s.getYRot(), s.getXRot());
            else {
                c.setPos(s.position());
                c.setYRot(s.getYRot());
                c.setXRot(s.getXRot());
            }
            c.setOnGround(s.onGround());
            c.lerpMotion(s.getDeltaMovement());
        }
        for (Entity c : level.getEntities()) {
            if (c != minecraft.player && !ids.contains(c.getId())) level.removeEntity(c);
        }
    }

    /** After the client's tick: what it drives goes back to the server, with the keys held. */
    public void sendPosition() {
        LocalPlayer p = minecraft.player;
        if (p == null || serverPlayer == null) return;
        serverPlayer.setKnownMovement(p.position().subtract(serverPlayer.position()));
        serverPlayer.setPos(p.position());
        serverPlayer.setYRot(p.getYRot());
        serverPlayer.setXRot(p.getXRot());
        serverPlayer.setYHeadRot(p.getYHeadRot());
        serverPlayer.setYBodyRot(p.yBodyRot);
        serverPlayer.setOnGround(p.onGround());
        serverPlayer.setPose(p.getPose());
        serverPlayer.swinging = p.swinging;
        serverPlayer.mainSupportingBlockPos = p.mainSupportingBlockPos;
        serverPlayer.setLastClientInput(minecraft.gui.screen() == null ? p.input.keyPresses : Input.EMPTY);
        Entity v = p.getVehicle();
        if (v != null && v.isLocalInstanceAuthoritative()) {
            Entity sv = serverPlayer.level().getEntity(v.getId());
            if (sv != null) {
                sv.setPos(v.position());
                sv.setYRot(v.getYRot());
                sv.setXRot(v.getXRot());
                sv.setOnGround(v.onGround());
            }
        }
    }
}
