package res;

public final class AnimRes {
    public static final int enterAnim = com.evmerel.floatvisualizer.R.anim.enter_anim;
    public static final int exitAnim = com.evmerel.floatvisualizer.R.anim.exit_anim;
}
