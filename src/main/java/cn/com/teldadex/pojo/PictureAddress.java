/*
 * Serializable holder of five image-related strings, one per named picture field.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

public class PictureAddress implements Serializable {

	public String LoadingImg;
	public String topLogo;
	public String magLogo;
	public String orgLogo;
	public String orgLogo_bg;
}
