/*
 * Serializable periodical record with public fields, and setters for every field except hits.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * The periodical (品种) of an issue.
 */
public class bookbkpzInfo implements Serializable {

	public String bkmc; // 刊名称
	public String bkdh; // 刊代号
	public String bkpzid; // 刊品种id
	public String sortid; // 类别id
	public String sortmc; // 类别名称
	/**
	 * hits and rank are ints: through soapToPojo an empty value becomes 0 and a non-numeric one
	 * throws NumberFormatException.
	 */
	public int hits; // 点击数
	public String dj; // 单价
	public int rank;
	public String logoUrl; // 刊的logo地址

	public void setBkmc(String bkmc) {
		this.bkmc = bkmc;
	}

	public void setBkdh(String bkdh) {
		this.bkdh = bkdh;
	}

	public void setBkpzid(String bkpzid) {
		this.bkpzid = bkpzid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public void setSortmc(String sortmc) {
		this.sortmc = sortmc;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

}
