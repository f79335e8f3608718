/*
 * Fetches the articles for a text index and shows them in a dialog. onPreExecute builds and shows
 * the dialog with a spinner and size buttons. doInBackground loads the list for the page from the
 * map or the server. onPostExecute hides the spinner and fills in the title and body.
 */
package cn.com.teldadex.pad;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.teldadex.SpaceApplication;
import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.WzInfo;

import com.raldavan.kind2_7.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 文章朗读
 */
public class GetTextInfoTask extends AsyncTask<String, Void, List<WzInfo>> {
	int page = 0;
	/**
	 * Holds article lists keyed by page number as a string; onPostExecute stores each non-empty
	 * result here.
	 */
	private Map<String, List<WzInfo>> wzinfomap = new HashMap<String, List<WzInfo>>();
	private ProgressBar progress;
	private TextView tv_title;
	private TextView tv_content;
	private float size = 12f;
	private String[] textsize;
	/**
	 * This field is static, so each new task replaces it, and the cancel handler dismisses
	 * whichever dialog the field holds at that moment.
	 */
	public static Dialog dialog;
	private RelativeLayout ll_cancel_textread;
	private String listid;
	private Activity context;

	public GetTextInfoTask(int page, String listid, Activity c) {
		super();
		this.page = page;
		context = c;
		this.listid = listid;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		textsize = context.getResources().getStringArray(R.array.textsize);
		// The saved size, or 20 when none is stored, sets the body text before any button is
		// pressed.
		size = SpaceApplication.bookan_pref.getFloat("textsize", 20f);

		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.abook_textread);
		progress = (ProgressBar) dialog.findViewById(R.id.progress);
		tv_content = (TextView) dialog.findViewById(R.id.tv_content);
		tv_title = (TextView) dialog.findViewById(R.id.tv_title);

		tv_content.setTextSize(size);
		tv_content.setText("");

		Button smallBtn = (Button) dialog.findViewById(R.id.size_small);
		final Button middleBtn = (Button) dialog.findViewById(R.id.size_middle);
		final Button bigBtn = (Button) dialog.findViewById(R.id.size_big);

		View.OnClickListener textSizeClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked button picks an index into the textsize array. That entry is parsed
				// as a float, applied, and saved for later dialogs. Any view other than the middle
				// or big button counts as small.
				int wz = 0;// 0=小号字，1=中号字,2=大号字;
				if (v.equals(middleBtn)) {
					wz = 1;
				} else if (v.equals(bigBtn)) {
					wz = 2;
				}
				size = Float.parseFloat(textsize[wz]);
				tv_content.setTextSize(size);
				SpaceApplication.bookan_pref.edit().putFloat("textsize", size).commit();
			}
		};
		smallBtn.setOnClickListener(textSizeClick);
		middleBtn.setOnClickListener(textSizeClick);
		bigBtn.setOnClickListener(textSizeClick);

		progress.setVisibility(View.VISIBLE);
		ll_cancel_textread = (RelativeLayout) dialog
				.findViewById(R.id.ll_cancel_textread);
		ll_cancel_textread.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();

		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		Rect r = new Rect();
		context.getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
		// The dialog fills the visible frame less 100 px each way, so 1280×752 gives 1180×652.
		params.width = r.width() - 100;
		params.height = r.height() - 100;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	protected List<WzInfo> doInBackground(String... params) {
		// A failed fetch is printed and yields null, which onPostExecute treats the same as an
		// empty list.
		List<WzInfo> wzlists = null;
		try {
			wzlists = wzinfomap.get(String.valueOf(page));
			if (wzlists == null) {
				wzlists = HttpApi.getwzInfobyPage(listid, page);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return wzlists;
	}

	@Override
	protected void onPostExecute(List<WzInfo> result) {
		super.onPostExecute(result);
		progress.setVisibility(View.GONE);
		Log.d("result page：", String.valueOf(page));
		List<WzInfo> wzlists;
		if (result == null || result.size() <= 0) {
			// With nothing for this page, the lists stored for page-1 down to page-9 are tried in
			// that order, and the nearest non-empty one is shown.
			for (int i = 1; i < 10; i++) {
				wzlists = wzinfomap.get(String.valueOf(page - i));
				if (wzlists != null && wzlists.size() > 0) {
					result = wzlists;
					break;
				}
			}
		} else {
			wzinfomap.put(String.valueOf(page), result);
		}
		if (result != null && result.size() > 0) {
			String text = "";
			// Each article is prefixed with two newlines, and the title shown ends up being the
			// last article's.
			for (WzInfo w : result) {
				text += "\n\n" + w.content;
				tv_title.setText(w.Title);
			}
			// Each paragraph tag gains two ideographic spaces as a first-line indent before the
			// HTML is rendered.
			text = text.replaceAll("<p>", "<p>　　");
			tv_content.setText(Html.fromHtml(text));
		}
	}
}
