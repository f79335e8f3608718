/*
 * Serializable record of one category; its counts stay strings, unlike the int counts of
 * bookbkpzInfo.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * Issue counts and images of one category.
 */
public class bookAllStats implements Serializable {

	public String sortname;
	public String sortid;
	public String qscnt; // 期刊数
	public String pzcnt; // 品种数
	public String sortimg4pad;
	public String sortimg4phone;
}
