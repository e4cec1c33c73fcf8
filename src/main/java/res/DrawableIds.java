package res;

public final class DrawableIds {
    public static final int activeBackground = com.evmerel.floatvisualizer.R.drawable.active_background;
    public static final int activeIcon = com.evmerel.floatvisualizer.R.drawable.active_icon;
    public static final int colorSwatch = com.evmerel.floatvisualizer.R.drawable.color_swatch;
    public static final int firstIcon = com.evmerel.floatvisualizer.R.drawable.first_icon;
    public static final int icon = com.evmerel.floatvisualizer.R.drawable.icon;
    public static final int inactiveBackground = com.evmerel.floatvisualizer.R.drawable.inactive_background;
    public static final int inactiveIcon = com.evmerel.floatvisualizer.R.drawable.inactive_icon;
    public static final int overlayPermissionIcon = com.evmerel.floatvisualizer.R.drawable.overlay_permission_icon;
    public static final int permissionDialogIcon = com.evmerel.floatvisualizer.R.drawable.permission_dialog_icon;
    public static final int permissionIcon = com.evmerel.floatvisualizer.R.drawable.permission_icon;
    public static final int secondIcon = com.evmerel.floatvisualizer.R.drawable.second_icon;
    public static final int selectedBackground = com.evmerel.floatvisualizer.R.drawable.selected_background;
    public static final int selectedFrame = com.evmerel.floatvisualizer.R.drawable.selected_frame;
    public static final int unselectedBackground = com.evmerel.floatvisualizer.R.drawable.unselected_background;
}
