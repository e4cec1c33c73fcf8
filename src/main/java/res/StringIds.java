package res;

public final class StringIds {
    public static final int createdEffectsTitle = com.evmerel.floatvisualizer.R.string.created_effects_title;
    public static final int drawerClose = com.evmerel.floatvisualizer.R.string.drawer_close;
    public static final int drawerOpen = com.evmerel.floatvisualizer.R.string.drawer_open;
    public static final int emptyEffectsButton = com.evmerel.floatvisualizer.R.string.empty_effects_button;
    public static final int emptyEffectsDescription = com.evmerel.floatvisualizer.R.string.empty_effects_description;
    public static final int emptyEffectsTitle = com.evmerel.floatvisualizer.R.string.empty_effects_title;
    public static final int licenses = com.evmerel.floatvisualizer.R.string.licenses;
    public static final int notificationBody = com.evmerel.floatvisualizer.R.string.notification_body;
    public static final int notificationTitle = com.evmerel.floatvisualizer.R.string.notification_title;
    public static final int permissionDialogMessage = com.evmerel.floatvisualizer.R.string.permission_dialog_message;
    public static final int permissionDialogTitle = com.evmerel.floatvisualizer.R.string.permission_dialog_title;
    public static final int permissionMessage = com.evmerel.floatvisualizer.R.string.permission_message;
    public static final int permissionTitle = com.evmerel.floatvisualizer.R.string.permission_title;
    public static final int permissionsTitle = com.evmerel.floatvisualizer.R.string.permissions_title;
    public static final int screenTitle = com.evmerel.floatvisualizer.R.string.screen_title;
    public static final int selectLabel = com.evmerel.floatvisualizer.R.string.select_label;
    public static final int selectedLabel = com.evmerel.floatvisualizer.R.string.selected_label;
    public static final int serviceDescription = com.evmerel.floatvisualizer.R.string.service_description;
    public static final int shareMessage = com.evmerel.floatvisualizer.R.string.share_message;
    public static final int version = com.evmerel.floatvisualizer.R.string.version;
    public static final int visualizerPosition = com.evmerel.floatvisualizer.R.string.visualizer_position;
    public static final int visualizerSettingTitle = com.evmerel.floatvisualizer.R.string.visualizer_setting_title;
}
