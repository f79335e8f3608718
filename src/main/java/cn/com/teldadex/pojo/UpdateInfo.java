/*
 * Serializable value that UpdateManager turns into a dialog and a link.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * Newest app version, its download url and its description.
 */
public class UpdateInfo implements Serializable {

	public String newVersion;
	public String url;
	public String info;
}
