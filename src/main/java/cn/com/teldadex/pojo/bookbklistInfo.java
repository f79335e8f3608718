/*
 * Serializable record of one issue with public fields, setters for only some of them and a nested
 * periodical record.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * One issue of a list; pzInfo holds its periodical.
 */
public class bookbklistInfo implements Serializable {

	public String listid;
	/**
	 * As an int, this would be filled by soapToPojo with 0 for an empty value, and a non-numeric
	 * value would throw.
	 */
	public int qishu; // 期数
	public String coverPath; // 封面地址
	public String bkpath; // 刊的虚拟路径
	public String bkdz;
	/**
	 * soapToPojo sets a boolean true only for "true" in any case or for "1"; any other text gives
	 * false.
	 */
	public boolean IfFree; // 是否免费
	public String FreeType;
	public boolean canDL; // 可否下载
	public String readdate;
	public String updatedate;
	/**
	 * soapToPojo never fills this field, as its type matches none of the types it converts, so it
	 * stays null until assigned directly.
	 */
	public bookbkpzInfo pzInfo;

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getUpdatedate() {
		return updatedate;
	}

	public void setUpdatedate(String updatedate) {
		this.updatedate = updatedate;
	}

	public String getFreeType() {
		return FreeType;
	}

	public void setFreeType(String freeType) {
		FreeType = freeType;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public void setQishu(int qishu) {
		this.qishu = qishu;
	}

	public void setBkpath(String bkpath) {
		this.bkpath = bkpath;
	}

	public void setBkdz(String bkdz) {
		this.bkdz = bkdz;
	}

	public void setIfFree(boolean ifFree) {
		IfFree = ifFree;
	}

	public void setCanDL(boolean canDL) {
		this.canDL = canDL;
	}

	public void setReaddate(String readdate) {
		this.readdate = readdate;
	}

}
