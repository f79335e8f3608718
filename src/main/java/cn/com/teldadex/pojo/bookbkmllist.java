/*
 * Serializable contents entry; page is a string, so ordering by page needs parsing.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * One contents entry: section, start page and title.
 */
public class bookbkmllist implements Serializable {

	public String lm; // 栏目
	public String page;
	public String title;
}
