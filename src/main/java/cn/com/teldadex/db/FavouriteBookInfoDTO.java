package cn.com.teldadex.db;

/**
 * A row of Favourite_Book (favourites).
 */
public class FavouriteBookInfoDTO extends BookInfoBaseDTO {
}
