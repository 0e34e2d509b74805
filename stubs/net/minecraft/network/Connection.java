// Stand-in for Minecraft's net.minecraft.network.Connection: the link a packet came over (nothing travels over a network here).
package net.minecraft.network;

public class Connection {
}
