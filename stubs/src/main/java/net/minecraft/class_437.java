// Stand-in for Minecraft 1.20.1's Screen (intermediary class_437): a titled screen with its buttons.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    public final class_2561 title;
    public final List<class_4185> buttons = new ArrayList<>();
    public class_310 field_22787;
    public int field_22789;
    public int field_22790;

    protected class_437(class_2561 title) {
        this.title = title;
    }

    /** Sets the screen up at a size, building its buttons anew. */
    public void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        buttons.clear();
        buildWidgets();
    }

    protected void buildWidgets() {
    }

    protected void method_37063(class_4185 widget) {
        buttons.add(widget);
    }
}
