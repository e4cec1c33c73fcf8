package res;

public final class DimenRes {
    public static final int cornerRadius = com.evmerel.floatvisualizer.R.dimen.corner_radius;
}
