/*
 * Shows a dialog whose message is the formatted new-version line followed by the notes; the
 * positive button opens the update's url with a view intent, and the negative one only closes the
 * dialog.
 */
package cn.com.teldadex.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import cn.com.teldadex.pojo.UpdateInfo;

import com.raldavan.kind2_7.R;

/**
 * Offers a newer version of the app: a dialog with the version and its notes, 下载 opens its address.
 */
public class UpdateManager {
	/**
	 * Must be able to show dialogs and start activities without a new-task flag, as an Activity
	 * can.
	 */
	private Context mContext;

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	public void checkUpdateInfo(final UpdateInfo info) {
		String msg = mContext.getString(R.string.update_find_new_version, info.newVersion) + "\n" + info.info;
		new AlertDialog.Builder(mContext).setTitle(R.string.update_title).setMessage(msg)
				.setPositiveButton(R.string.update_download, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.url)));
					}
				}).setNegativeButton(R.string.update_later, null).show();
	}
}
