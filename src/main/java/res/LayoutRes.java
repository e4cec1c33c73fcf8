package res;

public final class LayoutRes {
    public static final int cardContainer = com.evmerel.floatvisualizer.R.layout.card_container;
    public static final int colorPicker = com.evmerel.floatvisualizer.R.layout.color_picker;
    public static final int imageRow = com.evmerel.floatvisualizer.R.layout.image_row;
    public static final int imageTextRow = com.evmerel.floatvisualizer.R.layout.image_text_row;
    public static final int lottieEmpty = com.evmerel.floatvisualizer.R.layout.lottie_empty;
    public static final int navHeader = com.evmerel.floatvisualizer.R.layout.nav_header;
    public static final int profileHeader = com.evmerel.floatvisualizer.R.layout.profile_header;
    public static final int switchRow = com.evmerel.floatvisualizer.R.layout.switch_row;
}
