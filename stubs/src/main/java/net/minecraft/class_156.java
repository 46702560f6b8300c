// Stand-in for Minecraft 1.20.1's Util (intermediary class_156): the operating system, which opens
// folders. There is no desktop here, so opening prints the folder's absolute path.
package net.minecraft;

import java.io.File;

public class class_156 {
    private static final OperatingSystem OPERATING_SYSTEM = new OperatingSystem();

    public static OperatingSystem method_668() {
        return OPERATING_SYSTEM;
    }

    public static class OperatingSystem {
        public void method_672(File file) {
            System.out.println("[opened folder] " + file.getAbsolutePath());
        }
    }
}
