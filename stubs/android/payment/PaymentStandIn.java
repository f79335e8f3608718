// Stand-in for the billing service that Buy_Activity hands an order to (no payment is made).
// It keeps the orders handed to it and answers unpaid; only a test's own call to setAnswerPaid
// makes it answer paid.
package payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class PaymentStandIn {
	public static final List<String> orders = new ArrayList<String>();
	private static boolean answerPaid = false;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static boolean pay(Context context, String orderNo, String fee) {
		orders.add(orderNo);
		return answerPaid;
	}
}
