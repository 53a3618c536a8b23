/*
 * Builds four fixed, read-only catalogues of Effect objects once, when the class loads, and hands
 * them out by a numeric group index. Each catalogue starts with the shared none entry, so position
 * 0 of every group is the empty choice and Effect.isNone holds there. The lists are unmodifiable
 * views and are returned as the same objects on every call, so positions stay stable while the
 * process runs. getEffectsData maps 0 to 3 onto the stylized, background, lighting and color lists
 * and rejects any other value.
 */
package to.pho.visagelab.model;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import to.pho.visagelab.R;

public class EffectsArrays {
    /**
     * Matches the number of cases getEffectsData accepts, 0 through 3. A loop from 0 to
     * GROUP_COUNT - 1 reaches every list without hitting the exception; adding a group means
     * changing both this value and the switch.
     */
    public static final int GROUP_COUNT = 4;

    /**
     * Named values for the last Effect constructor argument, so each entry below reads as FREE or
     * PRO instead of a bare boolean.
     */
    public static final boolean FREE = false;
    public static final boolean PRO = true;

    /**
     * One shared instance placed first in every group; Effect.isNone compares against its
     * server-name id and ResultState starts with it. It has to be set before the static blocks
     * below use it, which holds because Java runs static field initializers and static blocks in
     * textual order.
     */
    public static final Effect EFFECT_NONE_VALUE = new Effect(R.drawable.none, R.string.none, R.string.none, FREE);

    /**
     * Each is assigned exactly once in a static block below and wrapped with
     * Collections.unmodifiableList, so add, remove or set calls made by callers throw
     * UnsupportedOperationException.
     */
    private static final List<Effect> STYLIZED_EFFECTS;
    private static final List<Effect> BACKGROUND_EFFECTS;
    private static final List<Effect> LIGHTING_EFFECTS;
    private static final List<Effect> COLOR_EFFECTS;

    static {
        // Group 0, 24 entries including none. The order of add calls is the position order callers
        // see, so inserting an entry shifts the index of every later one and a stored position
        // would then point at a different effect.
        final List<Effect> stylized = new ArrayList<>();
        // Index 0 of each of the four groups is this same none object.
        stylized.add(EFFECT_NONE_VALUE);
        stylized.add(new Effect(R.drawable.old_photo,
                R.string.server_old_photo,
                R.string.short_old_photo,
                FREE));
        stylized.add(new Effect(R.drawable.vintage_card,
                R.string.server_vintage_card, R.string.short_vintage_card, FREE));
        stylized.add(new Effect(R.drawable.retro_film,
                R.string.server_retro_film, R.string.short_retro_film, PRO));
        stylized.add(new Effect(R.drawable.old_style_bw,
                R.string.server_old_style_bw, R.string.short_old_style_bw, FREE));
        stylized.add(new Effect(R.drawable.soft_lilac,
                R.string.server_soft_lilac, R.string.short_soft_lilac, PRO));
        stylized.add(new Effect(R.drawable.sweet_caramel,
                R.string.server_sweet_caramel, R.string.short_sweet_caramel, FREE));
        stylized.add(new Effect(R.drawable.dramatic_bronze,
                R.string.server_drama_bronze, R.string.short_drama_bronze, PRO));
        stylized.add(new Effect(R.drawable.triptych_effect,
                R.string.server_triptych_effect, R.string.short_triptych_effect, PRO));
        stylized.add(new Effect(R.drawable.glamour_effect,
                R.string.server_glamour, R.string.short_glamour, PRO));
        stylized.add(new Effect(R.drawable.dave_hill,
                R.string.server_dave_hill, R.string.short_dave_hill, FREE));
        stylized.add(new Effect(R.drawable.pen_and_ink,
                R.string.server_pen_and_ink, R.string.short_pen_and_ink, FREE));
        stylized.add(new Effect(R.drawable.squares_abstract_art,
                R.string.server_squares_abstract_art, R.string.short_squares_abstract_art, PRO));
        stylized.add(new Effect(R.drawable.snow_effect,
                R.string.server_snow_effect, R.string.short_snow_effect, FREE));
        stylized.add(new Effect(R.drawable.rainbow_sketch,
                R.string.server_rainbow_sketch, R.string.short_rainbow_sketch, FREE));
        stylized.add(new Effect(R.drawable.lilac_haze_filter,
                R.string.server_lilac_haze_filter, R.string.short_lilac_haze_filter, PRO));
        stylized.add(new Effect(R.drawable.rain_effect,
                R.string.server_rain_effect, R.string.short_rain_effect, FREE));
        stylized.add(new Effect(R.drawable.color_pencil_drawing,
                R.string.server_color_pencil_drawing, R.string.short_color_pencil_drawing, FREE));
        stylized.add(new Effect(R.drawable.rainbow_photo_effect,
                R.string.server_rainbow_photo_effect, R.string.short_rainbow_photo_effect, PRO));
        stylized.add(new Effect(R.drawable.steamed_mirror_effect,
                R.string.server_steamed_mirror_effect, R.string.short_steamed_mirror_effect, PRO));
        stylized.add(new Effect(R.drawable.blue_glow_effect,
                R.string.server_blue_glow_effect, R.string.short_blue_glow_effect, FREE));
        stylized.add(new Effect(R.drawable.grunge_photo_effect,
                R.string.server_grunge_photo_effect, R.string.short_grunge_photo_effect, PRO));
        stylized.add(new Effect(R.drawable.words_of_love_photo_effect,
                R.string.server_words_of_love_photo_effect, R.string.short_words_of_love_photo_effect, FREE));
        stylized.add(new Effect(R.drawable.sun_rays_effect,
                R.string.server_sun_rays_effect, R.string.short_sun_rays_effect, PRO));
        // The backing ArrayList is local to this block, so once wrapped nothing else holds a
        // reference that could change it.
        STYLIZED_EFFECTS = Collections.unmodifiableList(stylized);
    }

    static {
        // Group 1, 20 entries including none, so valid positions are 0 through 19; drawable ids in
        // this group carry a b_ prefix.
        final List<Effect> backgrounds = new ArrayList<>();
        backgrounds.add(EFFECT_NONE_VALUE);
        backgrounds.add(new Effect(R.drawable.b_lilac_dreams,
                R.string.server_lilac_dreams, R.string.short_lilac_dreams, FREE));
        backgrounds.add(new Effect(R.drawable.b_dreams_of_love,
                R.string.server_dreams_of_love, R.string.short_dreams_of_love, FREE));
        backgrounds.add(new Effect(R.drawable.b_sunny_field,
                R.string.server_sunny_field, R.string.short_sunny_field, PRO));
        backgrounds.add(new Effect(R.drawable.b_tropical_butterflies,
                R.string.server_tropical_butterflies, R.string.short_tropical_butterflies, PRO));
        backgrounds.add(new Effect(R.drawable.b_light_bokeh,
                R.string.server_light_bokeh, R.string.short_light_bokeh, FREE));
        backgrounds.add(new Effect(R.drawable.b_xmas_bokeh,
                R.string.server_xmas_bokeh, R.string.short_xmas_bokeh, PRO));
        backgrounds.add(new Effect(R.drawable.b_in_the_wave,
                R.string.server_in_the_wave, R.string.short_in_the_wave, FREE));
        backgrounds.add(new Effect(R.drawable.b_winter_scenery,
                R.string.server_winter_scenery, R.string.short_winter_scenery, PRO));
        backgrounds.add(new Effect(R.drawable.b_frozen_window,
                R.string.server_frozen_window, R.string.short_frozen_window, FREE));
        backgrounds.add(new Effect(R.drawable.b_flower_dream,
                R.string.server_flower_dream, R.string.short_flower_dream, PRO));
        backgrounds.add(new Effect(R.drawable.b_old_street_frame,
                R.string.server_old_street_frame, R.string.short_old_street_frame, FREE));
        backgrounds.add(new Effect(R.drawable.b_old_cityscape,
                R.string.server_old_cityscape, R.string.short_old_cityscape, PRO));
        backgrounds.add(new Effect(R.drawable.b_dreamlike_scenery,
                R.string.server_dreamlike_scenery, R.string.short_dreamlike_scenery, PRO));
        backgrounds.add(new Effect(R.drawable.b_industrial,
                R.string.server_industrial, R.string.short_industrial, FREE));
        backgrounds.add(new Effect(R.drawable.b_stylish_snakeskin,
                R.string.server_stylish_snakeskin, R.string.short_stylish_snakeskin, FREE));
        backgrounds.add(new Effect(R.drawable.b_maple_leaves,
                R.string.server_maple_leaves, R.string.short_maple_leaves, PRO));
        backgrounds.add(new Effect(R.drawable.b_moscow_attractions,
                R.string.server_moscow_attractions,R.string.short_moscow_attractions, PRO));
        backgrounds.add(new Effect(R.drawable.b_festive_balloons,
                R.string.server_festive_balloons, R.string.short_festive_balloons, FREE));
        backgrounds.add(new Effect(R.drawable.b_fire_flames_effect,
                R.string.server_fire_flames_effect, R.string.short_fire_flames_effect, PRO));

        // Wrapped like the other groups; only this read-only view is reachable afterwards.
        BACKGROUND_EFFECTS = Collections.unmodifiableList(backgrounds);
    }

    static {
        // Group 2, the shortest list: 8 entries including none, valid positions 0 through 7.
        final List<Effect> lighting = new ArrayList<>();
        lighting.add(EFFECT_NONE_VALUE);
        lighting.add(new Effect(R.drawable.lh_rainbow_rays,
                R.string.server_rainbow_rays, R.string.short_rainbow_rays, FREE));
        lighting.add(new Effect(R.drawable.lh_mystery,
                R.string.server_mysterious_rays, R.string.short_mysterious_rays, FREE));
        lighting.add(new Effect(R.drawable.lh_floodlights,
                R.string.server_floodlights, R.string.short_floodlights, PRO));
        lighting.add(new Effect(R.drawable.lh_dawn_light,
                R.string.server_dawn_light, R.string.short_dawn_light, PRO));
        lighting.add(new Effect(R.drawable.lh_evening_light,
                R.string.server_evening_light, R.string.short_evening_light, FREE));
        lighting.add(new Effect(R.drawable.lh_idillic_view,
                R.string.server_romantic_landscape, R.string.short_romantic_landscape, PRO));
        lighting.add(new Effect(R.drawable.lh_moon_light,
                R.string.server_moon_night, R.string.short_moon_night, FREE));

        LIGHTING_EFFECTS = Collections.unmodifiableList(lighting);
    }

    static {
        // Group 3, 15 entries including none, valid positions 0 through 14.
        final List<Effect> color = new ArrayList<>();
        color.add(EFFECT_NONE_VALUE);
        color.add(new Effect(R.drawable.c_dreamy_retro,
                R.string.server_dreamy_retro, R.string.short_dreamy_retro, FREE));
        color.add(new Effect(R.drawable.c_sunny_retro,
                R.string.server_sunny_retro, R.string.short_sunny_retro, FREE));
        color.add(new Effect(R.drawable.c_retro_sepia,
                R.string.server_retro_sepia, R.string.short_retro_sepia, PRO));
        // Uses the same drawable and string ids as an entry in the stylized group but is a
        // separate Effect object. Effect does not override equals, so the two are not equal to
        // each other even though every field matches; comparisons across groups need the ids.
        color.add(new Effect(R.drawable.soft_lilac,
                R.string.server_soft_lilac, R.string.short_soft_lilac, PRO));
        color.add(new Effect(R.drawable.c_caramel_haze,
                R.string.server_caramel_haze, R.string.short_caramel_haze, FREE));
        color.add(new Effect(R.drawable.c_bronze_sepia,
                R.string.server_bronze_sepia, R.string.short_bronze_sepia, FREE));
        color.add(new Effect(R.drawable.c_fantasy_blue,
                R.string.server_fantasy_blue, R.string.short_fantasy_blue, PRO));
        color.add(new Effect(R.drawable.c_poster_lock,
                R.string.server_poster_look, R.string.short_poster_look, FREE));
        color.add(new Effect(R.drawable.c_drama_lock,
                R.string.server_dramatic_look, R.string.short_dramatic_look, FREE));
        color.add(new Effect(R.drawable.c_hot_sunset,
                R.string.server_hot_sunset, R.string.short_hot_sunset, PRO));
        color.add(new Effect(R.drawable.c_hdr, R.string.server_hdr, R.string.short_hdr, PRO));
        color.add(new Effect(R.drawable.c_drama_retro,
                R.string.server_dramatic_retro, R.string.short_dramatic_retro, FREE));
        color.add(new Effect(R.drawable.c_vintage_sepia_effect,
                R.string.server_vintage_sepia_effect, R.string.short_vintage_sepia_effect, FREE));
        color.add(new Effect(R.drawable.c_soft_pink_blue_light,
                R.string.server_soft_pink_blue_light, R.string.short_soft_pink_blue_light, FREE));

        COLOR_EFFECTS = Collections.unmodifiableList(color);
    }

    /**
     * Returns the shared unmodifiable list itself rather than a copy. Example: style 2 gives the
     * lighting list of 8 entries, style 0 gives the 24 stylized entries, and style 4 or -1 falls
     * to the default branch.
     */
    @NonNull
    public static List<Effect> getEffectsData(final int style) {
        final List<Effect> list;
        switch (style) {
            case 0:
                list = STYLIZED_EFFECTS;
                break;
            case 1:
                list = BACKGROUND_EFFECTS;
                break;
            case 2:
                list = LIGHTING_EFFECTS;
                break;
            case 3:
                list = COLOR_EFFECTS;
                break;
            default:
                // The message carries the rejected value, e.g. "style: 4".
                throw new IllegalArgumentException("style: " + style);
        }

        return list;
    }
}
