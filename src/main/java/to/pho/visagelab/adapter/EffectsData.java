package to.pho.visagelab.adapter;

/**
 * Immutable set of three resource ids: preview drawable, full name and short name. The full name
 * is -1 for "none".
 */
public class EffectsData {
    private final int drawableRes;
    private final int nameEffect;
    private final int short_nameEffect;

    public EffectsData(int resID, int nameEf, int short_nameEf) {
        drawableRes = resID;
        nameEffect = nameEf;
        short_nameEffect = short_nameEf;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    public int getNameResId() {
        return nameEffect;
    }

    public int getShort_nameEffect() {
        return short_nameEffect;
    }
}
