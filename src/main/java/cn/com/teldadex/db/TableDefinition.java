/*
 * Supplies one shared column list and builds each book table's CREATE TABLE statement from it, so
 * every table gets the same twenty TEXT columns in COL_Book's order.
 */
package cn.com.teldadex.db;

/**
 * Book tables: all share the same 20 text columns, in the order the DAOs read them.
 */
public class TableDefinition {

	public static final String[] COL_Book = { "listid", "qishu", "coverPath", "bkpath", "bkdz",
			"updatetime", "readdate", "IfFree", "bkmc", "bkdh", "bkpzid", "sortid", "sortmc", "hints",
			"dj", "rank", "logoUrl", "FreeType", "canDL", "insertdate" };
	/**
	 * These aliases are the very same array object as COL_Book, so writing an element through any
	 * one of them changes the columns of every table.
	 */
	public static final String[] COL_Hot_List_Book = COL_Book;
	public static final String[] COL_List_Book_By_Sort = COL_Book;
	public static final String[] COL_Download_Book_List = COL_Book;
	public static final String[] COL_Outdate_Book_List = COL_Book;

	public static final String[] TABLES = { "Hot_List_Book", "List_Book_By_Sort",
			"Download_Book_List", "Outdate_Book_List", "Today_Update_Book", "Rank_List_Book",
			"Book_Info", "Favourite_Book" };

	public static String createTable(String table) {
		// The join puts the separator only between names, so the last column's type is appended
		// here: a list a, b gives "(a TEXT, b TEXT)", and the table name goes in unquoted.
		return "CREATE TABLE " + table + " (" + android.text.TextUtils.join(" TEXT, ", COL_Book) + " TEXT)";
	}
}
