/*
 * Declares named int colour constants as compile-time values, grouped by name prefix and ordered
 * by ascending value, with gaps between some groups. Because a static final int with a constant
 * initializer is inlined into each class that reads it, a changed value reaches callers only once
 * they are recompiled. Values must also stay distinct wherever they serve as switch case labels,
 * since Java rejects duplicate labels.
 */
package app.resources;

/**
 * Being final, with only static fields, the class cannot be subclassed and serves only as a
 * namespace for these constants.
 */
public final class ColorRes { 
	/**
	 * Many entries come in _dark/_light pairs that take consecutive values, e.g. this first pair
	 * holds 0x7f050009 and 0x7f05000a. Readers should pick the variant by name rather than by
	 * adding one to the other's value.
	 */
	public static final int abc_background_cache_hint_selector_material_dark = 0x7f050009;
	public static final int abc_background_cache_hint_selector_material_light = 0x7f05000a;
	public static final int abc_btn_colored_borderless_text_material = 0x7f05000b;
	public static final int abc_btn_colored_text_material = 0x7f05000c;
	public static final int abc_color_highlight_material = 0x7f05000d;
	public static final int abc_hint_foreground_material_dark = 0x7f05000e;
	public static final int abc_hint_foreground_material_light = 0x7f05000f;
	public static final int abc_input_method_navigation_guard = 0x7f050010;
	public static final int abc_primary_text_disable_only_material_dark = 0x7f050011;
	public static final int abc_primary_text_disable_only_material_light = 0x7f050012;
	public static final int abc_primary_text_material_dark = 0x7f050013;
	public static final int abc_primary_text_material_light = 0x7f050014;
	public static final int abc_search_url_text = 0x7f050015;
	public static final int abc_search_url_text_normal = 0x7f050016;
	public static final int abc_search_url_text_pressed = 0x7f050017;
	public static final int abc_search_url_text_selected = 0x7f050018;
	public static final int abc_secondary_text_material_dark = 0x7f050019;
	public static final int abc_secondary_text_material_light = 0x7f05001a;
	/**
	 * The six abc_tint_ entries are single names with no dark/light pair, running without gaps
	 * from 0x7f05001b to 0x7f050020.
	 */
	public static final int abc_tint_btn_checkable = 0x7f05001b;
	public static final int abc_tint_default = 0x7f05001c;
	public static final int abc_tint_edittext = 0x7f05001d;
	public static final int abc_tint_seek_thumb = 0x7f05001e;
	public static final int abc_tint_spinner = 0x7f05001f;
	public static final int abc_tint_switch_track = 0x7f050020;
	public static final int accent_material_dark = 0x7f050021;
	public static final int accent_material_light = 0x7f050022;
	public static final int background_floating_material_dark = 0x7f050023;
	public static final int background_floating_material_light = 0x7f050024;
	public static final int background_material_dark = 0x7f050025;
	public static final int background_material_light = 0x7f050026;
	public static final int bright_foreground_disabled_material_dark = 0x7f050027;
	public static final int bright_foreground_disabled_material_light = 0x7f050028;
	public static final int bright_foreground_inverse_material_dark = 0x7f050029;
	public static final int bright_foreground_inverse_material_light = 0x7f05002a;
	public static final int bright_foreground_material_dark = 0x7f05002b;
	public static final int bright_foreground_material_light = 0x7f05002c;
	/**
	 * Values jump here from 0x7f05002c to 0x7f050031, so the run is not contiguous, and one
	 * constant can't be derived from another by a fixed offset.
	 */
	public static final int button_material_dark = 0x7f050031;
	public static final int button_material_light = 0x7f050032;
	public static final int cardview_dark_background = 0x7f050033;
	public static final int cardview_light_background = 0x7f050034;
	public static final int cardview_shadow_end_color = 0x7f050035;
	public static final int cardview_shadow_start_color = 0x7f050036;
	/**
	 * Spacing before the equals sign varies in this group, which Java ignores. Values step from
	 * 0x7f050043 to 0x7f050047 between the border and text entries, so offsets from
	 * com_facebook_blue don't reach the later names.
	 */
	public static final int com_facebook_blue= 0x7f05003c;
	public static final int com_facebook_button_background_color = 0x7f05003d;
	public static final int com_facebook_button_background_color_disabled = 0x7f05003e;
	public static final int com_facebook_button_background_color_focused = 0x7f05003f;
	public static final int com_facebook_button_background_color_focused_disabled = 0x7f050040;
	public static final int com_facebook_button_background_color_pressed = 0x7f050041;
	public static final int com_facebook_button_background_color_selected = 0x7f050042;
	public static final int com_facebook_button_border_color_focused = 0x7f050043;
	public static final int com_facebook_button_text_color = 0x7f050047;
	public static final int com_facebook_device_auth_text = 0x7f050048;
	public static final int com_facebook_likeboxcountview_border_color= 0x7f050049;
	public static final int com_facebook_likeboxcountview_text_color= 0x7f05004a;
	public static final int com_facebook_likeview_text_color= 0x7f05004b;
	/**
	 * This entry follows directly after the facebook group at 0x7f05004c, and the next group
	 * starts after a jump to 0x7f050065.
	 */
	public static final int com_smart_login_code = 0x7f05004c;
	public static final int dim_foreground_disabled_material_dark = 0x7f050065;
	public static final int dim_foreground_disabled_material_light = 0x7f050066;
	public static final int dim_foreground_material_dark = 0x7f050067;
	public static final int dim_foreground_material_light = 0x7f050068;
	public static final int foreground_material_dark = 0x7f05006b;
	public static final int foreground_material_light = 0x7f05006c;
	public static final int highlighted_text_material_dark = 0x7f05006d;
	public static final int highlighted_text_material_light = 0x7f05006e;
	/**
	 * The material_ shades are ordered by value, not by shade number: grey_100 and grey_300 come
	 * before grey_50.
	 */
	public static final int material_blue_grey_800 = 0x7f050074;
	public static final int material_blue_grey_900 = 0x7f050075;
	public static final int material_blue_grey_950 = 0x7f050076;
	public static final int material_deep_teal_200 = 0x7f050077;
	public static final int material_deep_teal_500 = 0x7f050078;
	public static final int material_grey_100 = 0x7f050079;
	public static final int material_grey_300 = 0x7f05007a;
	public static final int material_grey_50 = 0x7f05007b;
	public static final int material_grey_600 = 0x7f05007c;
	public static final int material_grey_800 = 0x7f05007d;
	public static final int material_grey_850 = 0x7f05007e;
	public static final int material_grey_900 = 0x7f05007f;
	/**
	 * The notification_ entries start a run at 0x7f05009a that continues without gaps to the last
	 * tooltip entry at 0x7f0500b2.
	 */
	public static final int notification_action_color_filter = 0x7f05009a;
	public static final int notification_icon_bg_color = 0x7f05009b;
	public static final int notification_material_background_media_default_color = 0x7f05009c;
	public static final int primary_dark_material_dark = 0x7f05009d;
	public static final int primary_dark_material_light = 0x7f05009e;
	public static final int primary_material_dark = 0x7f05009f;
	public static final int primary_material_light = 0x7f0500a0;
	public static final int primary_text_default_material_dark = 0x7f0500a1;
	public static final int primary_text_default_material_light = 0x7f0500a2;
	public static final int primary_text_disabled_material_dark = 0x7f0500a3;
	public static final int primary_text_disabled_material_light = 0x7f0500a4;
	public static final int ripple_material_dark = 0x7f0500a5;
	public static final int ripple_material_light = 0x7f0500a6;
	public static final int secondary_text_default_material_dark = 0x7f0500a7;
	public static final int secondary_text_default_material_light = 0x7f0500a8;
	public static final int secondary_text_disabled_material_dark = 0x7f0500a9;
	public static final int secondary_text_disabled_material_light = 0x7f0500aa;
	public static final int switch_thumb_disabled_material_dark = 0x7f0500ab;
	public static final int switch_thumb_disabled_material_light = 0x7f0500ac;
	public static final int switch_thumb_material_dark = 0x7f0500ad;
	public static final int switch_thumb_material_light = 0x7f0500ae;
	public static final int switch_thumb_normal_material_dark = 0x7f0500af;
	public static final int switch_thumb_normal_material_light = 0x7f0500b0;
	public static final int tooltip_background_dark = 0x7f0500b1;
	public static final int tooltip_background_light = 0x7f0500b2;
}
