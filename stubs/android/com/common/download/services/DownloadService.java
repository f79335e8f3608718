// Stand-in for the bundled download module's service (action com.common.download.services.IDownloadService):
// records the issue with DownloadBookInfoDAO, then fetches its page images url+N+"_small.jpg" (N = 2 ..
// book_page_num+1) and the PDF parts the host has, url+F+".PDF" (F = 1 .. pdf_file_size), one issue at a time
// on a background thread into files/<listid>/. A failed download is removed again so that it can be retried.
package com.common.download.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import cn.com.teldadex.db.DownloadBookInfoDAO;
import cn.com.teldadex.db.DownloadBookInfoDTO;
import cn.com.teldadex.pojo.bookbklistInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends Service {
	/** listid → state text of the downloads queued or running; a finished download is no longer here. */
	public static final Map<String, String> states = new ConcurrentHashMap<String, String>();
	private final ExecutorService queue = Executors.newSingleThreadExecutor();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		if (intent == null)
			return START_NOT_STICKY;
		final String url = intent.getStringExtra("url");
		final int pages = intent.getIntExtra("book_page_num", 0);
		final int pdfs = intent.getIntExtra("pdf_file_size", 0);
		final String listid = intent.getStringExtra("listid");
		final String fm_url = intent.getStringExtra("fm_url");
		bookbklistInfo info = (bookbklistInfo) intent.getSerializableExtra("book_info");

		GregorianCalendar calendar = new GregorianCalendar();
		DownloadBookInfoDTO dto = new DownloadBookInfoDTO();
		dto.setListid(listid);
		dto.setQishu(intent.getStringExtra("qishu"));
		dto.setCoverPath(fm_url);
		dto.setBkpath(info.bkpath);
		dto.setBkdz(intent.getStringExtra("bkdz"));
		dto.setInsertdate(calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH) + "-"
				+ calendar.get(Calendar.DATE));
		dto.setUpdatetime(info.updatedate);
		dto.setIfFree(info.IfFree + "");
		dto.setBkmc(intent.getStringExtra("title"));
		dto.setBkdh(info.pzInfo.bkdh);
		dto.setBkpzid(info.pzInfo.bkpzid);
		dto.setSortid(info.pzInfo.sortid);
		dto.setSortmc(info.pzInfo.sortmc);
		dto.setHints(info.pzInfo.hits + "");
		dto.setDj(info.pzInfo.dj);
		dto.setRank(info.pzInfo.rank + "");
		dto.setLogoUrl(info.pzInfo.logoUrl);
		dto.setFreeType(info.FreeType);
		dto.setCanDL(info.canDL + "");
		final DownloadBookInfoDAO dao = new DownloadBookInfoDAO();
		dao.deleteBookInfo(this, listid, fm_url);
		dao.insertBookInfo(this, dto);
		states.put(listid, "等待下载");

		final Context ctx = getApplicationContext();
		queue.execute(new Runnable() {
			@Override
			public void run() {
				File dir = new File(ctx.getFilesDir(), listid);
				dir.mkdirs();
				try {
					for (int i = 2; i < pages + 2; i++) {
						states.put(listid, "正在下载 " + (i - 1) + "/" + pages);
						fetch(url + i + "_small.jpg", new File(dir, "pic" + i + "_small.jpg"));
					}
					for (int f = 1; f <= pdfs; f++) {
						states.put(listid, "正在下载 PDF " + f + "/" + pdfs);
						try {
							fetch(url + f + ".PDF", new File(dir, "pic" + f + ".PDF"));
						} catch (FileNotFoundException e) {
							// an image issue has no PDF parts on the host
						}
					}
				} catch (IOException e) {
					Log.e("DownloadService", "download " + listid + " failed: " + e);
					dao.deleteBookInfo(ctx, listid, fm_url);
					for (File f : dir.listFiles())
						f.delete();
					dir.delete();
				}
				states.remove(listid);
				stopSelf(startId);
			}
		});
		return START_NOT_STICKY;
	}

	private static void fetch(String url, File file) throws IOException {
		InputStream in = new URL(url).openStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;)
				out.write(buffer, 0, n);
		} finally {
			out.close();
			in.close();
		}
	}
}
