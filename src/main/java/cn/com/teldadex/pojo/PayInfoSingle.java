/*
 * Serializable holder of one issue's yearly and monthly fees, a payment status, counts and an
 * error message, all as strings.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

public class PayInfoSingle implements Serializable {

	public String byYear_Time; //该期按年支付费用
	public String byMonth_Time; //该期按月支付费用
	public String status; //支付状态
	public String pzcnt;  //订阅
	public String qscnt; //期刊
	public String errInfo;

}
