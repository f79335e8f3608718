package cn.com.teldadex.db;

/**
 * A row of Book_Info (reading history).
 */
public class BookInfoDTO extends BookInfoBaseDTO {
}
