// Stand-in for Minecraft's HitResult (not the real library): where a look or click landed.
package net.minecraft.world.phys;

public abstract class HitResult {
    protected HitResult(Vec3 location) {
    }
}
