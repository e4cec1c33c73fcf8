/*
 * Holds app-wide constants and mutable static state shared between screens, renderers and
 * services: keys for preferences, intents and broadcasts, request codes, volume action ids, and
 * the live values read while an effect is edited. Every field is public static, and many also have
 * a getter or setter that reads or writes the same field. The static block fills prefDefaults
 * once, when the class is first used, by asking PatternBitmapFactory for each of the first 16
 * pattern palettes. applyColorPreset copies one of those palettes into the live colour fields.
 */
package app.prefs;

import android.Manifest;

import java.util.ArrayList;
import java.util.List;

import core.ColorPalette;
import visualizer.PatternBitmapFactory;

/**
 * Preference keys, intent keys, broadcast actions, request codes and volume actions, plus the
 * in-memory values the renderers read while an effect is edited. Fields and static accessors name
 * the same values, so callers may use either form.
 */
public final class Settings2 {

    // Preference keys
    public static final String firstTimeInstalledKey = "first_time_installed";
    /**
     * Changing any key string below loses values already saved under the old string, because
     * stored preferences are found by the string alone.
     */
    public static final String showVizDefaultKey = "show_viz_default";
    public static final String showVisualizerKey = "show_visualizer";
    public static final String selectedVizIndexKey = "selected_viz_index";
    public static final String showGradientKey = "show_gradient";
    public static final String colorStartKey = "gradient_start_color";
    /**
     * Its string is gradient_end_color, unlike the field name; the preference file sees only the
     * string.
     */
    public static final String showRightGradientKey = "gradient_end_color";
    public static final String showVisColorKey = "show_vis_color";
    public static final String showVisColorTopKey = "show_vis_color_top";
    public static final String showVisWidthKey = "show_vis_width";
    public static final String showVisHeightKey = "show_vis_height";
    public static final String showVisSpreadKey = "show_vis_spread";
    public static final String showAlphaKey = "show_alpha";
    public static final String gravityKey = "gravity";
    public static final String visualizerXKey = "visualizer_x";
    public static final String visualizerYKey = "visualizer_y";
    public static final String totalAppKey = "total_apps";
    /**
     * PersistLauncherPackages writes the same package list under this key and totalAppKey.
     */
    public static final String overAppVisualizerKey = "over_app_visualizer_apps";
    public static final String totalMusicAppKey = "total_music_apps";
    public static final String selectedMusicAppKey = "selected_music_apps";

    // Values stored under gravityKey
    public static final String aboveNavigationKey = "above_navigation";
    public static final String onStatusBarKey = "on_status_bar";
    public static final String onNavigationKey = "on_navigation";
    public static final String customPositionKey = "custom_position";

    // Intent extras and their values
    public static final String comeFromCreateKey = "come_from_create";
    public static final String comeFromKey = "come_from";
    public static final String passDataKey = "pass_data";
    public static final String passDataFromTopKey = "pass_data_from_top";
    public static final String appActivityKey = "app_activity";
    public static final String appActivityMusicAppKey = "music_apps";
    public static final String appActivityOverlayAppKey = "overlay_apps";
    public static final String musicPlayerPackageKey = "music_player_package";
    public static final String audioControllerIntentKey = "audio_controller";
    public static final String launchedFromNotifKey = "launched_from_notification";

    // Music app that is not always found as a media button receiver
    public static final String musicAppPackage = "com.google.android.apps.youtube.music";

    // Broadcast actions
    public static final String visualizerChangeAction = "com.evmerel.floatvisualizer.VISUALIZER_CHANGE";
    /**
     * Despite the Key suffix, this is a broadcast action string built like its two neighbours.
     */
    public static final String locationChangeBroadcastKey = "com.evmerel.floatvisualizer.LOCATION_CHANGE";
    public static final String changeMusicPlayerKey = "com.evmerel.floatvisualizer.CHANGE_MUSIC_PLAYER";

    // Request codes
    public static final String[] recordAudioPermissions = {Manifest.permission.RECORD_AUDIO};
    /**
     * The two request codes must stay distinct so a result callback can tell the permission
     * request from the settings request.
     */
    public static final int recordAudioRequestCode = 200;
    public static final int settingsRequestCode = 201;
    // Volume actions of the remote views (non-zero, 0 is the extra's default)
    public static final int ringVolumeAction = 1;
    /**
     * Each action needs its own non-zero value, because only the number tells them apart.
     */
    public static final int notificationVolumeAction = 2;
    public static final int musicVolumeAction = 3;
    public static final int alarmVolumeAction = 4;
    public static final int systemVolumeAction = 5;
    public static final int voiceCallVolumeAction = 6;
    public static final int ringerModeAction = 7;

    // Where renderers take their values from: [0] built-in constants, [1] preferences, [3] the live
    // edit values below.
    public static final String[] storageModes = {"constants", "preferences", "database", "live"};
    /**
     * setStorageMode stores whatever string it gets, with no check against storageModes.
     */
    public static String storageMode = storageModes[0];

    /**
     * Both sizes stay 0 until some code writes them; only the width has a getter.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int lastIndex;

    // Live edit values
    public static float visualizerSpacing = 32f;
    /**
     * Declared float, but VisualizerHeightSeekListener writes the seek bar's integer progress here
     * through the int overload of setVisualizerHeight.
     */
    public static float visualizerHeight = 38f;
    /**
     * 1 means unscaled; VisualizerScaleSeekListener maps progress 10 to 1.0.
     */
    public static float visualizerScale = 1f;
    /**
     * Default 180; VisualizerAngleSeekListener stores the raw seek progress here.
     */
    public static int visualizerAngle = 180;
    /**
     * Zero until applyColorPreset or setThirdColor writes it; prefDefaults treats a palette third
     * colour of 0 as none.
     */
    public static int thirdColor;
    public static int singleColor;
    public static int colorStart;
    public static int colorEnd;
    /**
     * applyColorPreset sets this to whether the palette's two ends differ.
     */
    public static boolean isGradientEnabled;

    /** One entry per built-in pattern; enabled when the pattern draws a third (top) colour. */
    public static final class PrefDefault {
        public final boolean enabled;

        /**
         * Package-private, so only code in app.prefs creates entries.
         */
        PrefDefault(boolean enabled) {
            this.enabled = enabled;
        }
    }

    /**
     * Entry i belongs to pattern index i, in the order the static block adds them.
     */
    public static final List<PrefDefault> prefDefaults = new ArrayList<>();

    static {
        // Runs once at class loading with a fixed count of 16, so patterns above index 15 get no
        // entry; an exception from the factory or palette here makes loading Settings2 fail with
        // an ExceptionInInitializerError.
        for (int i = 0; i < 16; i++) prefDefaults.add(new PrefDefault(palette(i).getThirdColor() != 0));
    }

    private static ColorPalette palette(int index) {
        // Creates a new PatternBitmapFactory on every call rather than keeping one.
        return new PatternBitmapFactory(true).getPalette(index);
    }

    /** Loads pattern index's built-in palette into the live values; equal ends mean a solid colour. */
    public static void applyColorPreset(int index) {
        ColorPalette p = palette(index);
        // Example: a palette whose start and end are the same colour gives isGradientEnabled false
        // and every colour field but thirdColor equal to that colour.
        isGradientEnabled = p.getColorStart() != p.getColorEnd();
        colorStart = p.getColorStart();
        colorEnd = p.getColorEnd();
        // singleColor takes the start colour whatever the gradient flag is.
        singleColor = p.getColorStart();
        thirdColor = p.getThirdColor();
    }

    /**
     * Only some constants have getters; firstTimeInstalledKey, visualizerXKey, visualizerYKey,
     * onNavigationKey and the volume actions, among others, are reached only through their fields.
     */
    public static String getShowVizDefaultKey() { return showVizDefaultKey; }
    public static String getShowVisualizerKey() { return showVisualizerKey; }
    public static String getSelectedVizIndexKey() { return selectedVizIndexKey; }
    public static String getShowGradientKey() { return showGradientKey; }
    public static String getColorStartKey() { return colorStartKey; }
    public static String getShowRightGradientKey() { return showRightGradientKey; }
    public static String getShowVisColorKey() { return showVisColorKey; }
    public static String getShowVisColorTopKey() { return showVisColorTopKey; }
    public static String getShowVisWidthKey() { return showVisWidthKey; }
    public static String getShowVisHeightKey() { return showVisHeightKey; }
    public static String getShowVisSpreadKey() { return showVisSpreadKey; }
    public static String getShowAlphaKey() { return showAlphaKey; }
    public static String getGravityKey() { return gravityKey; }
    public static String getTotalAppKey() { return totalAppKey; }
    public static String getOverAppVisualizerKey() { return overAppVisualizerKey; }
    public static String getTotalMusicAppKey() { return totalMusicAppKey; }
    public static String getSelectedMusicAppKey() { return selectedMusicAppKey; }
    public static String getAboveNavigationKey() { return aboveNavigationKey; }
    public static String getOnStatusBarKey() { return onStatusBarKey; }
    public static String getComeFromCreateKey() { return comeFromCreateKey; }
    public static String getComeFromKey() { return comeFromKey; }
    public static String getPassDataKey() { return passDataKey; }
    public static String getPassDataFromTopKey() { return passDataFromTopKey; }
    public static String getAppActivityKey() { return appActivityKey; }
    public static String getAppActivityMusicAppKey() { return appActivityMusicAppKey; }
    public static String getAppActivityOverlayAppKey() { return appActivityOverlayAppKey; }
    public static String getMusicAppPackage() { return musicAppPackage; }
    public static String getVisualizerChangeAction() { return visualizerChangeAction; }
    /**
     * Returns the shared array itself, so writing into the result changes what every later caller
     * sees; the same holds for getStorageModes.
     */
    public static String[] getRecordAudioPermissions() { return recordAudioPermissions; }
    public static int getRecordAudioRequestCode() { return recordAudioRequestCode; }
    public static int getSettingsRequestCode() { return settingsRequestCode; }
    public static String[] getStorageModes() { return storageModes; }
    public static String getStorageMode() { return storageMode; }
    public static void setStorageMode(String mode) { storageMode = mode; }
    public static int getScreenWidth() { return screenWidth; }
    public static void setLastIndex(int index) { lastIndex = index; }

    public static float getVisualizerSpacing() { return visualizerSpacing; }
    public static void setVisualizerSpacing(float value) { visualizerSpacing = value; }
    public static float getVisualizerHeight() { return visualizerHeight; }
    public static void setVisualizerHeight(float value) { visualizerHeight = value; }
    /**
     * Int overload used by VisualizerHeightSeekListener; the value widens to float, so progress 40
     * stores 40.0.
     */
    public static void setVisualizerHeight(int value) { visualizerHeight = value; }
    public static float getVisualizerScale() { return visualizerScale; }
    public static void setVisualizerScale(float value) { visualizerScale = value; }
    public static int getVisualizerAngle() { return visualizerAngle; }
    public static void setVisualizerAngle(int value) { visualizerAngle = value; }
    public static int getThirdColor() { return thirdColor; }
    public static void setThirdColor(int color) { thirdColor = color; }
    public static int getSingleColor() { return singleColor; }
    public static void setSingleColor(int color) { singleColor = color; }
    public static int getColorStart() { return colorStart; }
    public static void setColorStart(int color) { colorStart = color; }
    public static int getColorEnd() { return colorEnd; }
    public static void setColorEnd(int color) { colorEnd = color; }
    /**
     * The method and the field share one name, which Java permits because one of them is a method.
     */
    public static boolean isGradientEnabled() { return isGradientEnabled; }
    public static void setGradientEnabled(boolean enabled) { isGradientEnabled = enabled; }
}
