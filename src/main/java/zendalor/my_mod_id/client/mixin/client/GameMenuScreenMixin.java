/*
 * Adds two buttons to the class_433 screen after its initWidgets finishes, stacked in the
 * bottom-right corner. The first button asks SpikeReportManager for a report on the last spike and
 * opens the returned path. The second creates and opens the reports root folder. Results and
 * failures go out as translation-key messages through field_22787.field_1724 when both are
 * non-null; exceptions are also logged through MyMod.
 */
package zendalor.my_mod_id.client.mixin.client;

import zendalor.my_mod_id.MyMod;
import zendalor.my_mod_id.spike.SpikeReportManager;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_4185;
import net.minecraft.class_433;
import net.minecraft.class_437;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_433.class)
public abstract class GameMenuScreenMixin extends class_437 {
    /**
     * The constructor only satisfies extending class_437, which gives this mixin access to
     * inherited members such as field_22789 and method_37063.
     */
    protected GameMenuScreenMixin(class_2561 title) {
        super(title);
    }

    /**
     * TAIL injection runs after the screen's own widgets are built, so these buttons are added
     * last.
     */
    @Inject(method = "initWidgets", at = @At("TAIL"))
    private void lagSpikeDiary$addButtons(CallbackInfo ci) {
        boolean hasSpike = SpikeReportManager.hasLastSpike();
        int buttonWidth = 200;
        int buttonHeight = 20;
        int spacing = 4;
        
        // Position buttons in the bottom-right corner
        int margin = 10;
        // Worked example: with field_22789 = 640 and field_22790 = 360, x = 640−200−10 = 430 and y
        // = 360−40−4−10 = 306. The second button then sits at y = 330 and ends at 350, leaving the
        // 10-pixel margin.
        int x = field_22789 - buttonWidth - margin;
        int y = field_22790 - buttonHeight * 2 - spacing - margin;

        // Report button (enabled/disabled based on spike availability)
        class_2561 label = hasSpike 
            ? class_2561.method_43471("button.lag_spike_diary.report_spike")
            : class_2561.method_43471("button.lag_spike_diary.no_spike");

        // hasSpike was captured when the buttons were built, so the click handler checks
        // SpikeReportManager again before generating.
        class_4185 reportButton = class_4185.method_46430(label, button -> {
            if (!SpikeReportManager.hasLastSpike()) {
                if (field_22787 != null && field_22787.field_1724 != null) {
                    field_22787.field_1724.method_7353(class_2561.method_43471("message.lag_spike_diary.no_spike"), false);
                }
                return;
            }

            // An empty Optional means generation failed and leads to the failed_generate message.
            Optional<Path> reportPath = SpikeReportManager.generateReportForLastSpike(MyMod.CONFIG);
            if (reportPath.isPresent()) {
                Path path = reportPath.get();
                try {
                    // Open the folder the report was written to
                    Files.createDirectories(path);
                    // If this call throws, the report_saved message is skipped and the failed_open
                    // message is sent instead.
                    class_156.method_668().method_672(path.toFile());

                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.report_saved", path.toAbsolutePath()), false);

                        // The extra hint is sent only when a mod with id "spark" is loaded.
                        if (FabricLoader.getInstance().isModLoaded("spark")) {
                            field_22787.field_1724.method_7353(class_2561.method_43471("message.lag_spike_diary.spark_hint"), false);
                        }
                    }
                } catch (Exception e) {
                    MyMod.loggerInfo("Failed to open report folder: " + e.getMessage());
                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.failed_open", e.getMessage()), false);
                    }
                }
            } else if (field_22787 != null && field_22787.field_1724 != null) {
                field_22787.field_1724.method_7353(class_2561.method_43471("message.lag_spike_diary.failed_generate"), false);
            }
        })
            .method_46434(x, y, buttonWidth, buttonHeight)
            .method_46431();
        // The label and field_22763 both come from hasSpike at build time, so they reflect the
        // state when the menu was built, not when the button is clicked.
        reportButton.field_22763 = hasSpike;

        this.method_37063(reportButton);

        // Open folder button
        class_4185 openFolderButton = class_4185.method_46430(
            class_2561.method_43471("button.lag_spike_diary.open_folder"),
            button -> {
                try {
                    // Same create-then-open order as the report button, so a missing root is
                    // created before the open call.
                    Path reportsRoot = SpikeReportManager.getReportsRootForUi();
                    Files.createDirectories(reportsRoot);
                    class_156.method_668().method_672(reportsRoot.toFile());

                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.report_saved", reportsRoot.toAbsolutePath()), false);
                    }
                } catch (Exception e) {
                    MyMod.loggerInfo("Failed to open reports folder: " + e.getMessage());
                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.method_7353(class_2561.method_43469("message.lag_spike_diary.failed_open", e.getMessage()), false);
                    }
                }
            })
            .method_46434(x, y + buttonHeight + spacing, buttonWidth, buttonHeight)
            .method_46431();

        this.method_37063(openFolderButton);
    }
}
