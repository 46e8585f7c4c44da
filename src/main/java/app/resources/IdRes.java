/*
 * Declares named int id constants, written in decimal, in small groups set off by blank lines
 * rather than in one sorted run. As with any static final int with a constant initializer, each
 * value is inlined into the classes that read it, so edits here take effect in callers only after
 * they are recompiled. Values must stay distinct wherever they serve as switch case labels,
 * because Java rejects duplicate labels.
 */
package app.resources;

/**
 * Being final, with only static fields, the class cannot be subclassed and acts only as a
 * namespace for the constants.
 */
public final class IdRes {

	/**
	 * This group counts up from 2131230731 but skips 2131230734, 2131230736 and 2131230737, which
	 * are declared further down as action_container, action_divider and action_image.
	 */
	public static final int action_bar_spinner=2131230731;
	public static final int action_bar_subtitle=2131230732;
	public static final int action_bar_title=2131230733;
	public static final int action_context_bar=2131230735;
	public static final int action_menu_divider=2131230738;
	public static final int action_menu_presenter=2131230739;
	public static final int action_mode_bar=2131230740;
	public static final int action_mode_bar_stub=2131230741;
	public static final int action_mode_close_button=2131230742;

	/**
	 * These four fill 2131230727 to 2131230730, the values just below the first group's start, so
	 * together the two groups read as one ascending stretch.
	 */
	public static final int action_bar=2131230727;
	public static final int action_bar_activity_content=2131230728;
	public static final int action_bar_container=2131230729;
	public static final int action_bar_root=2131230730;

	/**
	 * action0 takes 2131230726, one below action_bar, and the lines that follow keep ascending
	 * with gaps up to the com_facebook entries.
	 */
	public static final int action0=2131230726;
	public static final int action_container=2131230734;
	public static final int action_divider=2131230736;
	public static final int action_image=2131230737;
	public static final int action_text=2131230743;
	public static final int actions=2131230744;
	public static final int activity_chooser_view_content=2131230745;
	public static final int add=2131230746;
	public static final int alertTitle=2131230750;
	public static final int async=2131230755;
	public static final int blocking=2131230761;
	public static final int bottom=2131230763;
	public static final int box_count=2131230765;
	public static final int button=2131230772;
	public static final int buttonPanel=2131230773;
	public static final int cancel_action=2131230778;
	public static final int cancel_button=2131230779;
	public static final int center=2131230782;
	public static final int checkbox=2131230785;
	public static final int chronometer=2131230786;
	public static final int com_facebook_device_auth_instructions=2131230792;
	public static final int com_facebook_fragment_container=2131230793;
	public static final int com_facebook_login_fragment_progress_bar=2131230794;
	public static final int com_facebook_smart_instructions_0=2131230795;
	public static final int com_facebook_smart_instructions_or=2131230796;

	/**
	 * topPanel breaks the order: its value 2131231045 is one above top near the end of the class,
	 * while the lines after it resume at 2131230800.
	 */
	public static final int topPanel=2131231045;
	public static final int confirmation_code=2131230800;
	public static final int contentPanel=2131230803;
	public static final int custom=2131230815;
	public static final int customPanel=2131230816;
	public static final int decor_content_parent=2131230818;
	public static final int default_activity_button=2131230819;
	public static final int edit_query=2131230838;
	public static final int end_padder=2131230840;
	public static final int expand_activities_button=2131230845;
	public static final int expanded_menu=2131230846;
	public static final int forever=2131230863;
	public static final int home=2131230872;
	public static final int icon=2131230875;
	public static final int icon_group=2131230876;
	public static final int image=2131230879;
	public static final int info=2131230880;
	public static final int inline=2131230881;
	public static final int italic=2131230882;
	public static final int left=2131230903;
	public static final int line1=2131230905;
	public static final int line3=2131230906;
	public static final int listMode=2131230908;
	public static final int list_item=2131230909;
	public static final int media_actions=2131230919;
	public static final int message=2131230920;
	public static final int multiply=2131230925;
	public static final int none=2131230931;
	public static final int normal=2131230932;
	public static final int notification_background=2131230933;
	public static final int notification_main_column=2131230934;
	public static final int notification_main_column_container=2131230935;
	public static final int open_graph=2131230938;
	public static final int page=2131230941;
	public static final int parentPanel=2131230944;
	public static final int radio=2131230962;
	public static final int right=2131230965;
	public static final int right_icon=2131230966;
	public static final int right_side=2131230967;
	public static final int screen=2131230972;
	public static final int scrollIndicatorDown=2131230974;
	public static final int scrollIndicatorUp=2131230975;
	public static final int scrollView=2131230976;
	public static final int search_badge=2131230978;
	public static final int search_bar=2131230979;
	public static final int search_button=2131230980;
	public static final int search_close_btn=2131230981;
	public static final int search_edit_frame=2131230982;
	public static final int search_go_btn=2131230983;
	public static final int search_mag_icon=2131230984;
	public static final int search_plate=2131230985;
	public static final int search_src_text=2131230986;
	public static final int search_voice_btn=2131230987;
	public static final int select_dialog_listview=2131230991;
	public static final int shortcut=2131230993;
	public static final int spacer=2131231006;
	public static final int split_action_bar=2131231007;
	public static final int src_atop=2131231008;
	public static final int src_in=2131231009;
	public static final int src_over=2131231010;
	public static final int standard=2131231011;
	public static final int status_bar_latest_event_content=2131231018;
	public static final int submenuarrow=2131231020;
	public static final int submit_area=2131231021;
	public static final int tabMode=2131231024;
	public static final int tag_transition_group=2131231026;
	public static final int text=2131231029;
	public static final int text2=2131231030;
	public static final int textSpacerNoButtons=2131231031;
	public static final int textSpacerNoTitle=2131231032;
	public static final int time=2131231038;
	public static final int title=2131231039;
	public static final int titleDividerNoCustom=2131231040;
	public static final int title_template=2131231043;
	public static final int top=2131231044;
	public static final int uniform=2131231057;
	public static final int unknown=2131231058;
	public static final int up=2131231060;
	public static final int wrap_content=2131231068;
	/**
	 * The progress_ entries are appended out of order at 2131230958 to 2131230960, which falls
	 * between parentPanel and radio in the earlier run. They are also the only lines in this class
	 * written with spaces around the equals sign.
	 */
	public static final int progress_bar = 2131230958;
	public static final int progress_circular = 2131230959;
	public static final int progress_horizontal = 2131230960;
}
