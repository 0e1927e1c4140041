// Stand-in for Minecraft's Vec2 (not the real library): the rotation of a command source.
package net.minecraft.world.phys;

public class Vec2 {
    public static final Vec2 ZERO = new Vec2(0.0f, 0.0f);

    public Vec2(float x, float y) {
    }
}
