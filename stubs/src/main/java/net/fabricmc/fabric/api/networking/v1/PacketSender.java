// Stand-in for Fabric API's PacketSender: one side of a connection.
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {}
