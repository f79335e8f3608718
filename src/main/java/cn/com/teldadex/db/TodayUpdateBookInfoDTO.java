package cn.com.teldadex.db;

/**
 * A row of Today_Update_Book (today's recommendations).
 */
public class TodayUpdateBookInfoDTO extends BookInfoBaseDTO {
}
