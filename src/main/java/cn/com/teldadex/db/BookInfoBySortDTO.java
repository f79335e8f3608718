package cn.com.teldadex.db;

/**
 * A row of List_Book_By_Sort (today's issues of a category).
 */
public class BookInfoBySortDTO extends BookInfoBaseDTO {
}
