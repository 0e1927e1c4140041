// Stand-in for Minecraft's Camera (not the real library): the eye position a frame is drawn from.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

public class Camera {
    /** Eye height of a standing player. */
    private static final double EYE_HEIGHT = 1.62;

    private Vec3 position = Vec3.ZERO;

    /** First-person setup: the camera sits at the entity's eyes. */
    public void setup(BlockGetter area, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
        position = new Vec3(entity.getX(), entity.getY() + EYE_HEIGHT, entity.getZ());
    }

    public Vec3 getPosition() {
        return position;
    }
}
