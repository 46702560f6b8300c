// Stand-in for Minecraft 1.20.1's pause menu (intermediary class_433): builds its own buttons in initWidgets().
package net.minecraft;

public class class_433 extends class_437 {
    public class_433() {
        super(class_2561.method_43470("Game Menu"));
    }

    @Override
    protected void buildWidgets() {
        initWidgets();
    }

    private void initWidgets() {
        method_37063(class_4185.method_46430(class_2561.method_43470("Back to Game"), button -> field_22787.setScreen(null))
            .method_46434(field_22789 / 2 - 102, field_22790 / 4 + 8, 204, 20)
            .method_46431());
    }
}
