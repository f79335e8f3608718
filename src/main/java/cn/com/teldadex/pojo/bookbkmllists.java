/*
 * Serializable wrapper whose list stays null until assigned.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;
import java.util.List;

/**
 * The contents entries of an issue.
 */
public class bookbkmllists implements Serializable {

	public List<bookbkmllist> mllist;
}
