/*
 * Favourite_Book access through BookTableDAO: list all, add, remove by listid and check for a
 * listid.
 */
package cn.com.teldadex.db;

import android.content.Context;

import java.util.ArrayList;

/**
 * Favourites in Favourite_Book.
 */
public class FavouriteBookInfoDAO extends BookTableDAO<FavouriteBookInfoDTO> {
	public FavouriteBookInfoDAO() {
		super("Favourite_Book");
	}

	FavouriteBookInfoDTO newDTO() {
		return new FavouriteBookInfoDTO();
	}

	/* Every record in the order added; null when there are none */
	public ArrayList<FavouriteBookInfoDTO> getAllBookList(Context ctx) {
		return list(ctx, null, null, null);
	}

	public boolean insertFavouriteBookInfo(Context ctx, FavouriteBookInfoDTO dto) {
		return insert(ctx, dto);
	}

	/* true only when a record was deleted */
	public boolean deleteFavouriteBookInfo(Context ctx, String listid) {
		// A null listid becomes the text "null", so this never empties the table.
		return delete(ctx, String.valueOf(listid));
	}

	public boolean queryFavouriteBookInfo(Context ctx, String listid) {
		// true when at least one favourite row has this listid.
		return exists(ctx, listid);
	}
}
