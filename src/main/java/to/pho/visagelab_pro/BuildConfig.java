package to.pho.visagelab_pro;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
}
