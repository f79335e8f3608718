package cn.com.teldadex.db;

/**
 * A row of Hot_List_Book (today's hot list).
 */
public class HotListBookInfoDTO extends BookInfoBaseDTO {
}
