// Stand-in for Minecraft's RegistryFriendlyByteBuf (not the real library): a packet buffer.
package net.minecraft.network;

public class RegistryFriendlyByteBuf extends FriendlyByteBuf {
}
