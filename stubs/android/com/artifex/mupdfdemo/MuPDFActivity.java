// Stand-in for MuPDF's viewer (com.artifex.mupdfdemo.MuPDFActivity): no PDF renderer; the screen shows which
// document (extra bookurl) and which page (extras page, pdf_page_offset) it was asked to open.
package com.artifex.mupdfdemo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class MuPDFActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		TextView text = new TextView(this);
		text.setPadding(20, 20, 20, 20);
		text.setText("PDF: " + intent.getStringExtra("bookurl") + "\n页码: " + intent.getIntExtra("page", 0)
				+ "\n文件内偏移: " + intent.getIntExtra("pdf_page_offset", 0));
		setContentView(text);
	}
}
