package cn.com.teldadex.db;

/**
 * A row of Download_Book_List (downloaded issues).
 */
public class DownloadBookInfoDTO extends BookInfoBaseDTO {
}
