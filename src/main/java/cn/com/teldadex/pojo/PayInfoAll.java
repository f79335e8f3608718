/*
 * Serializable holder of yearly and monthly fees, counts and an error message, all kept as
 * strings.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

public class PayInfoAll implements Serializable {

	public String byAll_Yearly; //全部年支付费用
	public String byAll_Monthly; //全部月支付费用
	public String errInfo;
	public String pzcnt; //订阅的单本总册数
	public String pscnt; //评论数
}
