package cn.com.teldadex.db;

/**
 * A row of Outdate_Book_List (today's past issues of a title).
 */
public class OutdateBookInfoDTO extends BookInfoBaseDTO {
}
