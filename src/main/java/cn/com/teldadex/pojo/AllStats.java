/*
 * Serializable holder of four counts, totals and today's, all kept as strings and null until set.
 */
package cn.com.teldadex.pojo;

import java.io.Serializable;

/**
 * Counts of all titles and issues, and today's.
 */
public class AllStats implements Serializable {

	public String pzcnt;
	public String qscnt;
	public String todaypzcnt;
	public String todayqscnt;
}
