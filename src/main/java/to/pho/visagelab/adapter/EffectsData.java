/*
 * Immutable holder of three Android resource ids for one effect: the preview drawable, the full
 * name and the short name.
 */
package to.pho.visagelab.adapter;

public class EffectsData {
    private final int drawableRes;
    private final int nameResId;
    private final int shortNameResId;

    public EffectsData(int drawableRes, int nameResId, int shortNameResId) {
        this.drawableRes = drawableRes;
        this.nameResId = nameResId;
        this.shortNameResId = shortNameResId;
    }

    public int getDrawableRes() {
        return drawableRes;
    }

    /**
     * Can be -1 for the no-effect entry, which is not a valid string resource to resolve.
     */
    public int getNameResId() {
        return nameResId;
    }

    public int getShortNameResId() {
        return shortNameResId;
    }
}
