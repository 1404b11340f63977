/*
 * Holds the string and integer constants that the other classes share. These are a preferences
 * name, setting keys, numeric mode codes, activation result codes, activation addresses and
 * overlay image file names. The only use of them in the code shown is in BlueLightActivity, which
 * passes the MODE_BF_OPACITY, MODE_BF_STATE and MODE_BF_COLOR codes to LayerService.saveSetting to
 * choose the setting it persists. Every member is a compile-time constant, so it is inlined where
 * it is used and has no runtime state.
 */
package com.dravatec.blc;

public class BlueFilterConst {
	public static final String MyPREFERENCES = "blue_filter_pref";

	/**
	 * Setting keys
	 */
	public final static String BLUE_FILTER_STATE_KEY = "BLUE_FILTER_STATE_KEY";
	/**
	 * Each key's value is the same text as its constant name, so every key is unique as long as
	 * the constant names stay unique.
	 */
	public final static String SETTING_START_ON_BOOT_KEY = "SETTING_START_ON_BOOT_KEY";
	public final static String SETTING_NOTIFICATION_KEY = "SETTING_NOTIFICATION_KEY";
	public final static String BLUE_FILTER_COLOR_KEY = "BLUE_FILTER_COLOR_KEY";
	public final static String SETTING_AUTO_BRIGHTNESS_KEY = "SETTING_AUTO_BRIGHTNESS_KEY";

	/**
	 * The privacy keys sit beside the blue filter keys and follow the same naming pattern; no code
	 * shown reads them.
	 */
	public final static String PRIVACY_STATE_KEY = "PRIVACY_STATE_KEY";
	public final static String PRIVACY_IMAGE_PATH = "PRIVACY_IMAGE_PATH";
	public final static String PRIVACY_EXIF_IMAGE = "PRIVACY_EXIF_IMAGE";
	public final static String PRIVACY_RATIO_IMAGE = "PRIVACY_RATIO_IMAGE";
	public final static String PRIVACY_RATIO_PARAMS = "PRIVACY_RATIO_PARAMS";
	public final static String PRIVACY_LANDSCAPE_KEY = "PRIVACY_LANDSCAPE_KEY";
	public final static String PRIVACY_HEAD_PATH_KEY = "PRIVACY_HEAD_PATH_KEY";

	/**
	 * The two opacity percents are stored under separate keys, so the blue filter and privacy
	 * levels are kept apart.
	 */
	public final static String BLUE_FILTER_PERCENT_KEY = "BLUE_FILTER_PERCENT_KEY";
	public final static String PRIVACY_PERCENT_KEY = "PRIVACY_PERCENT_KEY";

	public final static String BF_CURRENT_TAB_KEY = "BF_CURRENT_TAB_KEY";

	/**
	 * The mode codes run from 1 to 13 with no repeats, so each code picks out exactly one setting;
	 * a new mode needs a value not used here.
	 */
	public final static int MODE_NOTIFICATION = 1;
	public final static int MODE_BF_STATE = 2;
	public final static int MODE_PRIVACY_STATE = 3;
	public final static int MODE_BF_OPACITY = 4;
	public final static int MODE_PRIVACY_OPACITY = 5;
	public final static int MODE_START_ON_BOOT = 6;
	public final static int MODE_BF_COLOR = 7;
	public final static int MODE_RATIO = 8;
	public final static int MODE_AUTO_BRIGHNESS = 9;
	public final static int MODE_KEY_LANDSCAPE = 10;
	public final static int MODE_HEAD_PATH = 11;
	public final static int MODE_PR_IMAGE_PATH = 12;
	public final static int MODE_EXIF_IMAGE = 13;
	/**
	 * Result codes for activation; this group is numbered separately from the mode codes above, so
	 * equal numbers across the two groups are not related.
	 */
	public final static int ACTIVE_OK = 0;
	public final static int ACTIVE_ERROR = 1;
    public final static int ACTIVE_NETWORK_ERROR = 2;
	public final static int ACTIVE_SERIAL_VALID = 3;
	public final static int ACTIVE_SERIAL_INVALID_ERROR = 1;

	/**
	 * Activation
	 * */
	public final static String ACTIVE_DATE_AUTHENTICATED_KEY = "ACTIVE_DATE_AUTHENTICATED_KEY";

	public final static String ACTIVE_SERIAL_KEY = "ACTIVE_SERIAL_KEY";
	/**
	 * Service addresses used for activation; the serial check, passkick and addin addresses end
	 * with a "?" separator, and the report and buy addresses do not.
	 */
	public final static String ACTIVE_URL_CHECK_SERIAL = "https://www.licensing.example/serialcheck.php?";
	public final static String ACTIVE_URL_PASSKICK = "http://www.licensing.example/passkick.php?";
	public final static String ACTIVE_URL_ADDIN = "http://www.licensing.example/addin.php?";
	public final static String ACTIVE_URL_AUTHEN_GUIDE = "https://www.licensing.example/report.php";
	public final static String ACTIVE_URL_BUY = "http://www.licensing.example/addin.php";
	
	/*** PATH IMAGE */
	final static public String IMAGE_DOT_PATH = "Dot_FHD.png";
	final static public String IMAGE_CIRCLE_PATH = "Circle_FHD.png";
	final static public String IMAGE_DIAMOND_PATH = "Diamond_FHD.png";
	final static public String IMAGE_STRIPE_PATH = "Stripe_FHD.png";
	final static public String IMAGE_STRIPE2_PATH = "Stripe2_FHD.png";
	final static public String IMAGE_STRIPE3_PATH = "Stripe3_FHD.png";
	final static public String IMAGE_ANIMATION1_PATH = "Animation1_FHD.gif";
	final static public String IMAGE_ANIMATION2_PATH = "Animation2_FHD.gif";
	final static public String IMAGE_ANIMATION3_PATH = "Animation3_FHD.gif";
	final static public String IMAGE_BEAR_PATH = "Bear_FHD.png";
	final static public String IMAGE_CHARACTER_PATH = "Character_FHD.png";
	final static public String IMAGE_FLOWER_PATH = "Flower_FHD.png";
	final static public String IMAGE_MESH_PATH = "Mesh_FHD.png";
	final static public String IMAGE_PATTERN_PATH = "Pattern_FHD.png";
	final static public String IMAGE_PATTERN2_PATH = "Pattern2_FHD.jpg";
	final static public String IMAGE_IVC_PATH = "ani_FHD.gif";
	final static public String IMAGE_FRAME_PATH = "Frame_FHD.png";

	/**
	 * There is one LANDSCAPE entry for each PATH entry above, matched by the shared name stem; the
	 * Bear and Character entries are the only ones set to "Landscape_".
	 */
	final static public String IMAGE_DOT_LANDSCAPE = "";
	final static public String IMAGE_CIRCLE_LANDSCAPE = "";
	final static public String IMAGE_DIAMOND_LANDSCAPE = "";
	final static public String IMAGE_STRIPE_LANDSCAPE = "";
	final static public String IMAGE_STRIPE2_LANDSCAPE = "";
	final static public String IMAGE_STRIPE3_LANDSCAPE = "";
	final static public String IMAGE_ANIMATION1_LANDSCAPE = "";
	final static public String IMAGE_ANIMATION2_LANDSCAPE = "";
	final static public String IMAGE_ANIMATION3_LANDSCAPE = "";
	final static public String IMAGE_BEAR_LANDSCAPE = "Landscape_";
	final static public String IMAGE_CHARACTER_LANDSCAPE = "Landscape_";
	final static public String IMAGE_FLOWER_LANDSCAPE = "";
	final static public String IMAGE_MESH_LANDSCAPE = "";
	final static public String IMAGE_PATTERN_LANDSCAPE = "";
	final static public String IMAGE_PATTERN2_LANDSCAPE = "";
	final static public String IMAGE_IVC_LANDSCAPE = "";
	final static public String IMAGE_FRAME_LANDSCAPE = "";
}
