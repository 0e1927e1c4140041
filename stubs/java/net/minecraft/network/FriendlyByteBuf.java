// Stand-in for Minecraft's FriendlyByteBuf (not the real library): a packet buffer; the mod's payloads write nothing to it.
package net.minecraft.network;

public class FriendlyByteBuf {
}
