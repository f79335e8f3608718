/*
 * Names the preference keys that screens share, so the writer and reader of a value use one
 * spelling.
 */
package cn.com.teldadex;

public class StringConstants {

	public static String book_kind_count = "book_kind_count";
	public static String book_count = "book_count";
	public static String today_update_book_kind_count = "today_update_book_kind_count";
	public static String today_update_book_count = "today_update_book_count";
	
	public static String today_system_notice_message = "today_system_notice_message";

	/**
	 * Splash_Activity writes all five logo keys; Setting_Activity reads logo_mag_logo.
	 */
	public static String logo_top_logo = "logo_top_logo";
	public static String logo_org_logo = "logo_org_logo";
	public static String logo_org_logo_bg = "logo_org_logo_bg";
	public static String logo_loading_img = "logo_loading_img";
	public static String logo_mag_logo = "logo_mag_logo";
}
