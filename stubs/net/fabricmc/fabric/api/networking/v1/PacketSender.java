// Stand-in for Fabric API's PacketSender: sends packets to the other side of a connection (none here).
package net.fabricmc.fabric.api.networking.v1;

public interface PacketSender {
}
