// Stand-in for Minecraft 1.20.1's client player (intermediary class_746): position, velocity and chat.
package net.minecraft;

public class class_746 {
    public double x;
    public double y = 64;
    public double z;
    public class_243 velocity = new class_243(0, 0, 0);

    /** Shows a chat line: printed, resolved, on standard output. */
    public void method_7353(class_2561 message, boolean overlay) {
        System.out.println("[chat] " + message.getString());
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public class_243 method_18798() {
        return velocity;
    }
}
