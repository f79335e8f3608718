/*
 * Holds one book row as 20 strings and copies it to and from the database by reflection, looking
 * up each column name as a declared field of this class. The DAOs fill it through set while
 * reading a cursor, and DBAdapter.insert reads it through getData. A column therefore works only
 * if a String field with exactly its name, case included, exists here.
 */
package cn.com.teldadex.db;

import android.content.ContentValues;

/**
 * The 20 text columns shared by every book table; field names equal the column names.
 */
public abstract class BookInfoBaseDTO {

	/**
	 * Field names are the column names, so renaming one breaks the copy in both directions.
	 */
	private String listid;
	private String qishu;
	private String coverPath;
	private String bkpath;
	private String bkdz;
	private String updatetime;
	/**
	 * readdate, hints and insertdate have setters only, yet getData still writes them to the
	 * table.
	 */
	private String readdate;
	private String IfFree;
	private String bkmc;
	private String bkdh;
	private String bkpzid;
	private String sortid;
	private String sortmc;
	private String hints;
	private String dj;
	private String rank;
	private String logoUrl;
	private String FreeType;
	private String canDL;
	private String insertdate;

	// Every value is text, so dateFormat has nothing to format.
	public ContentValues getData(String[] cols, String dateFormat) {
		ContentValues values = new ContentValues();
		try {
			// Each name in cols is resolved with getDeclaredField, so a name without a field of
			// that exact spelling throws and no ContentValues are returned.
			for (String col : cols)
				values.put(col, (String) BookInfoBaseDTO.class.getDeclaredField(col).get(this));
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
		return values;
	}

	/**
	 * Package-private: BookTableDAO.list calls it for each column of a cursor row. A null value,
	 * which a cursor gives for SQL NULL, is stored as it is.
	 */
	void set(String col, String value) {
		try {
			BookInfoBaseDTO.class.getDeclaredField(col).set(this, value);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String getListid() {
		return listid;
	}

	public void setListid(String listid) {
		this.listid = listid;
	}

	public String getQishu() {
		return qishu;
	}

	public void setQishu(String qishu) {
		this.qishu = qishu;
	}

	public String getCoverPath() {
		return coverPath;
	}

	public void setCoverPath(String coverPath) {
		this.coverPath = coverPath;
	}

	public String getBkpath() {
		return bkpath;
	}

	public void setBkpath(String bkpath) {
		this.bkpath = bkpath;
	}

	public String getBkdz() {
		return bkdz;
	}

	public void setBkdz(String bkdz) {
		this.bkdz = bkdz;
	}

	public String getUpdatetime() {
		return updatetime;
	}

	public void setUpdatetime(String updatetime) {
		this.updatetime = updatetime;
	}

	public void setReaddate(String readdate) {
		this.readdate = readdate;
	}

	public String getIfFree() {
		return IfFree;
	}

	public void setIfFree(String ifFree) {
		this.IfFree = ifFree;
	}

	public String getBkmc() {
		return bkmc;
	}

	public void setBkmc(String bkmc) {
		this.bkmc = bkmc;
	}

	public String getBkdh() {
		return bkdh;
	}

	public void setBkdh(String bkdh) {
		this.bkdh = bkdh;
	}

	public String getBkpzid() {
		return bkpzid;
	}

	public void setBkpzid(String bkpzid) {
		this.bkpzid = bkpzid;
	}

	public String getSortid() {
		return sortid;
	}

	public void setSortid(String sortid) {
		this.sortid = sortid;
	}

	public String getSortmc() {
		return sortmc;
	}

	public void setSortmc(String sortmc) {
		this.sortmc = sortmc;
	}

	public void setHints(String hints) {
		this.hints = hints;
	}

	public String getDj() {
		return dj;
	}

	public void setDj(String dj) {
		this.dj = dj;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public void setLogoUrl(String logoUrl) {
		this.logoUrl = logoUrl;
	}

	public String getFreeType() {
		return FreeType;
	}

	public void setFreeType(String freeType) {
		this.FreeType = freeType;
	}

	public String getCanDL() {
		return canDL;
	}

	public void setCanDL(String canDL) {
		this.canDL = canDL;
	}

	public void setInsertdate(String insertdate) {
		this.insertdate = insertdate;
	}

}
