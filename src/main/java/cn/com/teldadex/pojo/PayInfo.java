/*
 * Serializable holder of ten string fields; callers parse prices and counts themselves, and an
 * unset field stays null.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * Prices and payment status for one issue, all kept as strings.
 */
public class PayInfo implements Serializable {

	public String byHalf_Time;
	public String byHalfYear;
	public String byMonth_Time;
	public String byQuat_Time;
	public String bySingle;
	public String byYear;
	public String byYear_Time;
	public String halfCnt;
	public String yearCnt;
	public String status;
}
