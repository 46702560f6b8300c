// Stand-in for Minecraft 1.20.1's Vec3d (intermediary class_243): a 3D vector.
package net.minecraft;

public class class_243 {
    public final double x;
    public final double y;
    public final double z;

    public class_243(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public double method_1033() {
        return Math.sqrt(x * x + y * y + z * z);
    }
}
