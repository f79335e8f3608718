/*
 * Checks how SOAP replies become POJOs and how HttpApi parses the service's lists, issue details
 * and article pages. Conversions run on hand-built SoapObjects. The list and detail calls run
 * against AppRun.service(), which is also taken down to show that account calls then throw
 * IOException and leave the logged-in user in place.
 */
package cn.com.teldadex.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import cn.com.teldadex.AppRun;
import cn.com.teldadex.pojo.User;
import cn.com.teldadex.pojo.WzInfo;
import cn.com.teldadex.pojo.bookbkInfo;
import cn.com.teldadex.pojo.bookbklistInfo;
import cn.com.teldadex.utils.SoapObjectUtil;

/** SoapObjectUtil's conversions and HttpApi's list and detail parsing against the reader service stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiTest {

	@Test
	public void soapObjectsBecomePojos() throws Exception {
		assertNull(SoapObjectUtil.soapToPojo(User.class, null));
		// Property names match fields regardless of case; the unknown property is skipped and the
		// missing Email stays null.
		User u = SoapObjectUtil.soapToPojo(User.class, new SoapObject("", "u").addProperty("username", "reader").addProperty("IsValid", "true")
				.addProperty("Unknown", "x"));
		assertEquals("reader", u.Username);
		assertTrue(u.IsValid);
		assertNull(u.Email);

		// Trims " 201305 " to the int 201305, takes "1" as true, turns the number 1005 into "1005"
		// and a nested SoapObject into "" for a String field.
		bookbklistInfo b = SoapObjectUtil.soapToPojo(bookbklistInfo.class, new SoapObject("", "b").addProperty("QISHU", " 201305 ")
				.addProperty("iffree", "1").addProperty("canDL", "false").addProperty("listid", 1005).addProperty("FreeType", new SoapObject("", "FreeType")));
		assertEquals(201305, b.qishu);
		assertTrue(b.IfFree);
		assertFalse(b.canDL);
		assertEquals("1005", b.listid);
		assertEquals("", b.FreeType);
		assertNull(b.bkdz);
		assertNull(b.pzInfo);
	}

	@Test
	public void listsAndDetailsParseFromTheService() throws Exception {
		AppRun.service();
		HttpApi.user = null;
		// The rank list is read with no user set.
		List<bookbklistInfo> rank = HttpApi.getRankList();
		assertEquals(5, rank.size());
		bookbklistInfo first = rank.get(0);
		assertEquals("1006", first.listid);
		assertEquals(201305, first.qishu);
		assertEquals("科学探索", first.pzInfo.bkmc);
		assertEquals("102", first.pzInfo.bkpzid);
		assertEquals(1, first.pzInfo.rank);
		assertEquals("8.00", first.pzInfo.dj);
		assertEquals("旅行家", rank.get(3).pzInfo.bkmc);

		bookbkInfo bk = HttpApi.getbkInfoByID_new("1008");
		assertEquals("1,5", bk.pagelist);
		assertEquals("PDF", bk.dataType);
		assertEquals(8, bk.pages);
		assertEquals(2, bk.py);
		assertEquals("http://www.mag-reader.example/cjgc/books/", bk.urlPrefix);
		assertEquals(4, bk.mllist.size());
		assertEquals("专题", bk.mllist.get(1).lm);
		assertEquals("3", bk.mllist.get(1).page);
		assertEquals("楼市走向", bk.mllist.get(1).title);

		// A page without articles gives an empty list, not null.
		List<WzInfo> wz = HttpApi.getwzInfobyPage("1001", 3);
		assertEquals(1, wz.size());
		assertEquals("春季穿搭", wz.get(0).Title);
		assertTrue(wz.get(0).content.startsWith("<p>春季穿搭："));
		assertTrue(HttpApi.getwzInfobyPage("1001", 2).isEmpty());

		try {
			// An unknown listid must throw instead of returning an empty issue.
			HttpApi.getbkInfoByID_new("9999");
			fail("unknown listid");
		} catch (Exception expected) {
		}
	}

	@Test
	public void accountCallsThatCannotReachTheServiceFailAndKeepTheStoredUser() throws Exception {
		AppRun.service();
		HttpApi.user = null;
		User reader = HttpApi.getValidateByAll(HttpApi.Mcode, "reader", "reader123");
		assertTrue(reader.IsValid);
		AppRun.serviceDown();
		try {
			Callable<?>[] calls = { () -> HttpApi.getValidateByAll(HttpApi.Mcode, "reader", "other"),
					() -> HttpApi.regUser("newreader", "pw1234", "new@mag-reader.example", "", "", HttpApi.Mcode),
					() -> HttpApi.callWS(HttpApi.nameSpace, "getNotice", null, "http://www.mag-reader.example/mobile/readerService.asmx") };
			// When a call throws IOException, fail never runs. When it answers, fail's
			// AssertionError is not an IOException and so ends the test.
			for (Callable<?> call : calls)
				try {
					fail("answered " + call.call());
				} catch (IOException expected) {
				}
			// Failed calls leave the same User object that the successful login stored.
			assertSame(reader, HttpApi.user);
		} finally {
			AppRun.serviceUp();
		}
	}
}
