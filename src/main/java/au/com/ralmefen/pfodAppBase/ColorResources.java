/*
 * Holds int identifiers for color resources as public static final fields, so other code can name
 * a color by field instead of by a literal number. Most fields get their value in the declaration.
 * Two fields, black and color_primary_dark, are blank finals assigned in the static block below,
 * which runs once when the class is initialized. The 88 fields together use every integer from
 * 2131230720 to 2131230807 exactly once.
 */
package au.com.ralmefen.pfodAppBase;

/**
 * Declared final so no subclass can add or shadow fields; every member is static, so reading an
 * identifier never needs an instance.
 */
public final class ColorResources {
    /**
     * Fields with an initializer are compile-time constants, so the Java compiler copies their
     * values into any class that uses them; changing one of these numbers reaches those callers
     * only after they are recompiled.
     */
    public static final int abc_background_cache_hint_selector_material_dark = 2131230796;
    public static final int abc_background_cache_hint_selector_material_light = 2131230797;
    public static final int abc_color_highlight_material = 2131230798;
    public static final int abc_input_method_navigation_guard = 2131230723;
    public static final int abc_primary_text_disable_only_material_dark = 2131230799;
    public static final int abc_primary_text_disable_only_material_light = 2131230800;
    public static final int abc_primary_text_material_dark = 2131230801;
    public static final int abc_primary_text_material_light = 2131230802;
    public static final int abc_search_url_text = 2131230803;
    /**
     * Fields are ordered by name, not by value: abc_search_url_text_normal holds 2131230720, the
     * lowest value in the class, while abc_search_url_text two lines above holds 2131230803.
     */
    public static final int abc_search_url_text_normal = 2131230720;
    public static final int abc_search_url_text_pressed = 2131230722;
    public static final int abc_search_url_text_selected = 2131230721;
    public static final int abc_secondary_text_material_dark = 2131230804;
    public static final int abc_secondary_text_material_light = 2131230805;
    public static final int accent_material_dark = 2131230737;
    public static final int accent_material_light = 2131230736;
    public static final int background_floating_material_dark = 2131230728;
    public static final int background_floating_material_light = 2131230729;
    public static final int background_material_dark = 2131230726;
    public static final int background_material_light = 2131230727;
    /**
     * Blank final: its value comes from the static block rather than a constant expression, so it
     * is not a compile-time constant. Other classes read it at run time instead of copying the
     * number into their own bytecode, and it cannot be used as a switch case label.
     */
    public static final int black;
    public static final int black_boarder = 2131230795;
    public static final int bright_foreground_disabled_material_dark = 2131230746;
    public static final int bright_foreground_disabled_material_light = 2131230747;
    public static final int bright_foreground_inverse_material_dark = 2131230748;
    public static final int bright_foreground_inverse_material_light = 2131230749;
    public static final int bright_foreground_material_dark = 2131230744;
    public static final int bright_foreground_material_light = 2131230745;
    public static final int button_material_dark = 2131230738;
    public static final int button_material_light = 2131230739;
    public static final int color_accent = 2131230791;
    public static final int color_primary = 2131230789;
    /**
     * Like black, this is assigned in the static block; the compiler rejects the class if that
     * block leaves it unassigned or assigns it twice.
     */
    public static final int color_primary_dark;
    public static final int contents_text = 2131230778;
    public static final int dim_foreground_disabled_material_dark = 2131230752;
    public static final int dim_foreground_disabled_material_light = 2131230753;
    public static final int dim_foreground_material_dark = 2131230750;
    public static final int dim_foreground_material_light = 2131230751;
    public static final int encode_view = 2131230779;
    public static final int foreground_material_dark = 2131230724;
    public static final int foreground_material_light = 2131230725;
    public static final int highlighted_text_material_dark = 2131230756;
    public static final int highlighted_text_material_light = 2131230757;
    public static final int hint_foreground_material_dark = 2131230754;
    public static final int hint_foreground_material_light = 2131230755;
    public static final int material_blue_grey_800 = 2131230775;
    public static final int material_blue_grey_900 = 2131230776;
    public static final int material_blue_grey_950 = 2131230777;
    public static final int material_deep_teal_200 = 2131230773;
    public static final int material_deep_teal_500 = 2131230774;
    public static final int material_grey_100 = 2131230771;
    public static final int material_grey_300 = 2131230770;
    public static final int material_grey_50 = 2131230772;
    public static final int material_grey_600 = 2131230769;
    public static final int material_grey_800 = 2131230768;
    public static final int material_grey_850 = 2131230767;
    public static final int material_grey_900 = 2131230766;
    public static final int possible_result_points = 2131230780;
    public static final int primary_dark_material_dark = 2131230732;
    public static final int primary_dark_material_light = 2131230733;
    public static final int primary_material_dark = 2131230730;
    public static final int primary_material_light = 2131230731;
    public static final int primary_text_default_material_dark = 2131230760;
    public static final int primary_text_default_material_light = 2131230758;
    public static final int primary_text_disabled_material_dark = 2131230764;
    public static final int primary_text_disabled_material_light = 2131230762;
    public static final int result_minor_text = 2131230781;
    public static final int result_points = 2131230782;
    public static final int result_text = 2131230783;
    public static final int result_view = 2131230784;
    public static final int ripple_material_dark = 2131230734;
    public static final int ripple_material_light = 2131230735;
    public static final int secondary_text_default_material_dark = 2131230761;
    public static final int secondary_text_default_material_light = 2131230759;
    public static final int secondary_text_disabled_material_dark = 2131230765;
    public static final int secondary_text_disabled_material_light = 2131230763;
    public static final int status_text = 2131230785;
    public static final int switch_thumb_disabled_material_dark = 2131230742;
    public static final int switch_thumb_disabled_material_light = 2131230743;
    public static final int switch_thumb_material_dark = 2131230806;
    public static final int switch_thumb_material_light = 2131230807;
    public static final int switch_thumb_normal_material_dark = 2131230740;
    public static final int switch_thumb_normal_material_light = 2131230741;
    public static final int transparent = 2131230786;
    public static final int viewfinder_laser = 2131230787;
    public static final int viewfinder_mask = 2131230788;
    public static final int white = 2131230792;
    public static final int white_boarder = 2131230794;

    static {
        black = 2131230793;
        color_primary_dark = 2131230790;
    }
}
