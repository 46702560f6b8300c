// Stand-in for Minecraft 1.20.1's client world (intermediary class_638): its dimension and game time.
package net.minecraft;

public class class_638 {
    private final class_5321 key;
    public long time;

    public class_638(class_2960 dimension) {
        this.key = new class_5321(dimension);
    }

    public long method_8510() {
        return time;
    }

    public class_5321 method_27983() {
        return key;
    }
}
