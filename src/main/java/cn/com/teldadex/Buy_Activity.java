/*
 * Screen that loads the month and year prices, shows them, and only then arms the two buy buttons.
 * A tap asks the server for an order number, passes it with the fee to the payment call and toasts
 * the outcome. One task field holds whichever request is running, so a new order or leaving the
 * screen cancels it.
 */
package cn.com.teldadex;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.teldadex.http.HttpApi;
import cn.com.teldadex.pojo.PayInfoSingle;
import cn.com.teldadex.utils.CleanUtil;

import com.google.analytics.tracking.android.EasyTracker;
import com.raldavan.kind2_7.R;

import payment.PaymentStandIn;

/**
 * The reading service for sale by month and by year; choosing one makes an order and hands it
 * to the payment service.
 */
public class Buy_Activity extends BaseActivity {
	/**
	 * The single running request: first the price load, then the latest order; replaced on every
	 * tap.
	 */
	private AsyncTask<?, ?, ?> task;

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop() {
		CleanUtil.cancelTask(task);
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_buy);
		initDaohang(R.id.daohang_home);
		findViewById(R.id.toolbar_iv_back).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		task = new GetPayInfoTask().execute();
	}

	private void setBuyButton(int btn_id, final String order_type, final String fee, final int unpaid_msg) {
		findViewById(btn_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands the previous task to CleanUtil.cancelTask before replacing it, so task
				// always refers to the latest order request.
				CleanUtil.cancelTask(task);
				task = new GeneOrderTask(fee, unpaid_msg).execute(order_type);
			}
		});
	}

	/**
	 * 获取包月、包年价格
	 */
	private class GetPayInfoTask extends AsyncTask<Void, Void, PayInfoSingle> {

		@Override
		protected PayInfoSingle doInBackground(Void... params) {
			try {
				return HttpApi.getPayInfoByAll();
			} catch (Exception e) {
				e.printStackTrace();
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(PayInfoSingle result) {
			// null means the call failed and doError has already shown the toast; the buttons then
			// stay unwired, so tapping them does nothing.
			if (result == null) {
				return;
			}
			((TextView) findViewById(R.id.buy_month_price)).setText(getString(R.string.buy_price_by_month_str, result.byMonth_Time));
			((TextView) findViewById(R.id.buy_year_price)).setText(getString(R.string.buy_price_by_year_str, result.byYear_Time));
			// The server's byMonth_Time and byYear_Time strings serve both as the shown price and
			// as the fee sent with the order.
			setBuyButton(R.id.btn_buy_by_month, "month", result.byMonth_Time, R.string.buy_pay_notify_body_by_month);
			setBuyButton(R.id.btn_buy_by_year, "year", result.byYear_Time, R.string.buy_pay_notify_body_year);
		}
	}

	/**
	 * 生成订单，交给支付服务
	 */
	private class GeneOrderTask extends AsyncTask<String, Void, String> {
		private String fee;
		private int unpaid_msg;

		GeneOrderTask(String fee, int unpaid_msg) {
			this.fee = fee;
			this.unpaid_msg = unpaid_msg;
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// params[0] is the order type, "month" or "year"; the last two arguments are sent
				// empty.
				return HttpApi.geneOrder(params[0], fee, "", "");
			} catch (Exception e) {
				e.printStackTrace();
				doError(e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String order_no) {
			if (order_no == null) {
				return;
			}
			boolean paid = PaymentStandIn.pay(Buy_Activity.this, order_no, fee);
			// unpaid_msg is a format resource, filled here with the order number.
			String msg = paid ? getString(R.string.buyed) : getString(unpaid_msg, order_no);
			Toast.makeText(Buy_Activity.this, msg, Toast.LENGTH_LONG).show();
		}
	}
}
