/*
 * Serializable pair of public strings with no behaviour.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * One article of a page; content is HTML.
 */
public class WzInfo implements Serializable {

	public String Title;
	public String content;
}
