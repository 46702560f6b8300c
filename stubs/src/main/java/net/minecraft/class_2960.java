// Stand-in for Minecraft 1.20.1's Identifier (intermediary class_2960): namespace:path, namespace minecraft when left out.
package net.minecraft;

public class class_2960 {
    private final String id;

    public class_2960(String id) {
        this.id = id.contains(":") ? id : "minecraft:" + id;
    }

    @Override
    public String toString() {
        return id;
    }
}
