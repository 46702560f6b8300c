// Stand-in for Minecraft 1.20.1's ButtonWidget (intermediary class_4185): a labelled button that runs
// its action when pressed while active.
package net.minecraft;

public class class_4185 {
    public final class_2561 label;
    private final PressAction onPress;
    public final int x;
    public final int y;
    public final int width;
    public final int height;
    public boolean field_22763 = true;

    private class_4185(class_2561 label, PressAction onPress, int x, int y, int width, int height) {
        this.label = label;
        this.onPress = onPress;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    public static Builder method_46430(class_2561 label, PressAction onPress) {
        return new Builder(label, onPress);
    }

    /**
     * The active check sits here; in Minecraft it is made when handling a click or key, and
     * pressing the button directly runs the action even while it is inactive.
     */
    public void press() {
        if (field_22763) onPress.onPress(this);
    }

    @Override
    public String toString() {
        return "[" + label.getString() + "] at " + x + "," + y + " size " + width + "x" + height + (field_22763 ? "" : " (inactive)");
    }

    public interface PressAction {
        void onPress(class_4185 button);
    }

    public static class Builder {
        private final class_2561 label;
        private final PressAction onPress;
        private int x;
        private int y;
        private int width = 150;
        private int height = 20;

        private Builder(class_2561 label, PressAction onPress) {
            this.label = label;
            this.onPress = onPress;
        }

        public Builder method_46434(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public class_4185 method_46431() {
            return new class_4185(label, onPress, x, y, width, height);
        }
    }
}
