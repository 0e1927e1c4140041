// Stand-in for Minecraft's Direction (not the real library): just what this mod calls.
package net.minecraft.core;

public enum Direction {
    DOWN("down", Axis.Y, new Vec3i(0, -1, 0)),
    UP("up", Axis.Y, new Vec3i(0, 1, 0)),
    NORTH("north", Axis.Z, new Vec3i(0, 0, -1)),
    SOUTH("south", Axis.Z, new Vec3i(0, 0, 1)),
    WEST("west", Axis.X, new Vec3i(-1, 0, 0)),
    EAST("east", Axis.X, new Vec3i(1, 0, 0));

    private final String name;
    private final Axis axis;
    private final Vec3i normal;

    Direction(String name, Axis axis, Vec3i normal) {
        this.name = name;
        this.axis = axis;
        this.normal = normal;
    }

    /** The direction with that lower-case name, or null. */
    public static Direction byName(String name) {
        if (name == null) {
            return null;
        }
        for (Direction direction : values()) {
            if (direction.name.equals(name)) {
                return direction;
            }
        }
        return null;
    }

    /** The horizontal direction a yaw faces: 0 is south, 90 west, 180 north, 270 east. */
    public static Direction fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        return new Direction[] {SOUTH, WEST, NORTH, EAST}[index];
    }

    public String getName() {
        return name;
    }

    public Axis getAxis() {
        return axis;
    }

    public Vec3i getNormal() {
        return normal;
    }

    public int getStepX() {
        return normal.getX();
    }

    public int getStepY() {
        return normal.getY();
    }

    public int getStepZ() {
        return normal.getZ();
    }

    @Override
    public String toString() {
        return name;
    }

    public enum Axis {
        X, Y, Z;

        public boolean isHorizontal() {
            return this != Y;
        }
    }
}
