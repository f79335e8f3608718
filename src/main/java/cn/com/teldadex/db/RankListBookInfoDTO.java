package cn.com.teldadex.db;

/**
 * A row of Rank_List_Book (today's rank list).
 */
public class RankListBookInfoDTO extends BookInfoBaseDTO {
}
