// Stand-in for the reader web service (https://www.mag-reader.example/mobile/readerService.asmx) and for the image and PDF
// hosts its data names. Plain JDK HTTP and HTTPS servers: plain requests come through the http.proxyHost/http.proxyPort JVM
// properties, and HTTPS ones through a CONNECT tunnel (https.proxyHost/https.proxyPort) to the HTTPS server, whose
// certificate keytool makes at each start for *.mag-reader.example. Both dispatch on the path. Answers are computed from
// readerservice/data.json and from what was registered or ordered while it runs.
package readerservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReaderService
{
	static final String NS = "http://www.mag-reader.example/", ENV12 = "http://www.w3.org/2003/05/soap-envelope";
	static final Pattern PAGE = Pattern.compile("/(.+)/books/([^/]+)/pic(\\d+)(_small\\.jpg|\\.PDF|/pic_(\\d+)\\.jpg)");

	private final HttpServer server;
	private final HttpsServer secure;
	private final ServerSocket tunnel;
	private final SSLContext tls;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final JsonObject data;
	private final Map<String, JsonObject> titles = new LinkedHashMap<String, JsonObject>(), users = new LinkedHashMap<String, JsonObject>();
	private final List<JsonObject> issues = new ArrayList<JsonObject>(), orders = new ArrayList<JsonObject>();
	private final Set<String> images = new HashSet<String>();
	private final List<String> cleartext = new ArrayList<String>();

	private ReaderService(int port) throws IOException
	{
		data = JsonParser.parseReader(new InputStreamReader(ReaderService.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8))
				.getAsJsonObject();
		for (JsonElement e : data.getAsJsonArray("titles"))
			titles.put(s(e.getAsJsonObject(), "bkpzid"), e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("issues"))
			issues.add(e.getAsJsonObject());
		for (JsonElement e : data.getAsJsonArray("users"))
		{
			e.getAsJsonObject().addProperty("Uid", String.valueOf(users.size() + 1));
			users.put(s(e.getAsJsonObject(), "Username"), e.getAsJsonObject());
		}
		for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("logos").entrySet())
			images.add(URI.create(e.getValue().getAsString()).getPath());
		for (JsonElement e : data.getAsJsonArray("categories"))
		{
			images.add(URI.create(s(e.getAsJsonObject(), "sortImg4Pad")).getPath());
			images.add(URI.create(s(e.getAsJsonObject(), "sortImg4phone")).getPath());
		}
		for (JsonObject t : titles.values())
			images.add(URI.create(s(t, "logoUrl")).getPath());
		for (JsonObject i : issues)
			images.add(URI.create(cover(i)).getPath());
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
		tls = selfSigned();
		secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", this::handle);
		secure.setExecutor(pool);
		secure.start();
		tunnel = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		pool.execute(this::tunnel);
	}

	/** A new key and certificate for *.mag-reader.example, made by the JDK's keytool, as server key and as trust. */
	private static SSLContext selfSigned() throws IOException
	{
		File store = File.createTempFile("readerservice", ".p12");
		store.delete();
		char[] pass = "readerservice".toCharArray();
		try
		{
			Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore",
					store.getPath(), "-storetype", "PKCS12", "-storepass", new String(pass), "-alias", "service", "-keyalg", "EC",
					"-dname", "CN=www.mag-reader.example", "-ext", "SAN=dns:www.mag-reader.example,dns:*.mag-reader.example",
					"-validity", "30").redirectErrorStream(true).start();
			String said = new String(keytool.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			if (keytool.waitFor() != 0)
				throw new IOException("keytool: " + said);
			KeyStore ks = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(store))
			{
				ks.load(in, pass);
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, pass);
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init(ks);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
			return context;
		} catch (java.security.GeneralSecurityException | InterruptedException e)
		{
			throw new IOException(e);
		} finally
		{
			store.delete();
		}
	}

	/** The CONNECT proxy: each tunnel, whatever host it names, leads to the HTTPS server. */
	private void tunnel()
	{
		while (!tunnel.isClosed())
			try
			{
				Socket client = tunnel.accept();
				pool.execute(() -> connect(client));
			} catch (IOException e)
			{
				return;
			}
	}

	private void connect(Socket client)
	{
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), secure.getAddress().getPort()))
		{
			InputStream in = c.getInputStream();
			for (int ends = 0, b; ends < 4 && (b = in.read()) >= 0;) // the request's head ends with an empty line
				ends = b == '\r' || b == '\n' ? ends + 1 : 0;
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			pool.execute(() -> pipe(s, c));
			pipe(c, s);
		} catch (IOException e)
		{
			// the client or the server closed the tunnel
		}
	}

	private static void pipe(Socket from, Socket to)
	{
		byte[] buf = new byte[8192];
		try
		{
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			for (int n; (n = in.read(buf)) >= 0;)
				out.write(buf, 0, n);
			to.shutdownOutput();
		} catch (IOException e)
		{
			// the other direction closed the sockets
		}
	}

	public static ReaderService start(int port) throws IOException
	{
		return new ReaderService(port);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public int tunnelPort()
	{
		return tunnel.getLocalPort();
	}

	/** Trusts the HTTPS server's certificate, for the client side. */
	public SSLContext tlsContext()
	{
		return tls;
	}

	/** The web methods that came over plain HTTP, in order. */
	public synchronized List<String> cleartextCalls()
	{
		return new ArrayList<String>(cleartext);
	}

	public void stop()
	{
		server.stop(0);
		secure.stop(0);
		try
		{
			tunnel.close();
		} catch (IOException e)
		{
			// closed already
		}
		pool.shutdownNow();
	}

	public synchronized void grantSubscription(String username)
	{
		users.get(username).addProperty("subscription", true);
	}

	public synchronized List<JsonObject> orders()
	{
		return new ArrayList<JsonObject>(orders);
	}

	public static void main(String[] args) throws IOException
	{
		System.out.println("reader service on 127.0.0.1:" + start(args.length > 0 ? Integer.parseInt(args[0]) : 0).port());
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (ex.getRequestMethod().equals("POST") && path.equals("/mobile/readerService.asmx"))
				soap(ex);
			else
				file(ex, path);
		} catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		} finally
		{
			ex.close();
		}
	}

	private void send(HttpExchange ex, int status, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		ex.getResponseBody().write(body);
	}

	private void file(HttpExchange ex, String path) throws IOException
	{
		Matcher m = PAGE.matcher(path);
		JsonObject i = null;
		if (m.matches())
			for (JsonObject x : issues)
				if (s(title(x), "bkpath").equals(m.group(1)) && s(x, "bkdz").equals(m.group(2)))
					i = x;
		if (images.contains(path))
			send(ex, 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", picture(path, 90, 124));
		else if (i != null && m.group(4).equals(".PDF"))
		{
			String[] parts = s(i, "pagelist").split(",");
			int f = Integer.parseInt(m.group(3));
			if (f < 1 || f > parts.length || !s(i, "dataType").equals("PDF"))
				send(ex, 404, "text/plain", new byte[0]);
			else
				send(ex, 200, "application/pdf", pdf((f < parts.length ? Integer.parseInt(parts[f]) : n(i, "pages") + 1)
						- Integer.parseInt(parts[f - 1])));
		} else if (i != null && Integer.parseInt(m.group(3)) >= 1 && Integer.parseInt(m.group(3)) <= n(i, "pages") + n(i, "py")
				&& (m.group(5) == null || Integer.parseInt(m.group(5)) >= 1 && Integer.parseInt(m.group(5)) <= 24))
			send(ex, 200, "image/jpeg", picture(path, m.group(5) == null ? 90 : 64, m.group(5) == null ? 124 : 64));
		else
			send(ex, 404, "text/plain", new byte[0]);
	}

	/**
	 * Every image is drawn here instead of read from storage: a w×h picture filled with one colour
	 * taken from the path's hash (0x808080 is ORed in, so each channel is at least 128) and framed
	 * in dark grey. The same path therefore gives the same picture on every run. A real image host
	 * returns the stored cover or page file instead.
	 */
	private static byte[] picture(String key, int w, int h) throws IOException
	{
		BufferedImage im = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = im.createGraphics();
		g.setColor(new Color(key.hashCode() | 0x808080));
		g.fillRect(0, 0, w, h);
		g.setColor(Color.DARK_GRAY);
		g.drawRect(2, 2, w - 5, h - 5);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(im, key.endsWith(".jpg") ? "jpg" : "png", out);
		return out.toByteArray();
	}

	/**
	 * Builds the smallest complete PDF 1.4 file in memory. Object 1 is the catalog, object 2 the
	 * page tree, and objects 3 to pages+2 are pages; for pages = 2 the Kids list reads "3 0 R 4 0
	 * R ". Each page is a blank 300×400 MediaBox with no content stream. An xref table of byte
	 * offsets and the trailer follow. A real PDF host returns the stored part of the issue
	 * instead.
	 */
	private static byte[] pdf(int pages)
	{
		List<String> obj = new ArrayList<String>();
		StringBuilder kids = new StringBuilder();
		for (int k = 0; k < pages; k++)
			kids.append(k + 3).append(" 0 R ");
		obj.add("<</Type/Catalog/Pages 2 0 R>>");
		obj.add("<</Type/Pages/Kids[" + kids + "]/Count " + pages + ">>");
		for (int k = 0; k < pages; k++)
			obj.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 300 400]>>");
		StringBuilder sb = new StringBuilder("%PDF-1.4\n");
		List<Integer> off = new ArrayList<Integer>();
		for (int k = 0; k < obj.size(); k++)
		{
			off.add(sb.length());
			sb.append(k + 1).append(" 0 obj\n").append(obj.get(k)).append("\nendobj\n");
		}
		int xref = sb.length();
		sb.append("xref\n0 ").append(obj.size() + 1).append("\n0000000000 65535 f \n");
		for (int o : off)
			sb.append(String.format("%010d 00000 n \n", o));
		sb.append("trailer\n<</Size ").append(obj.size() + 1).append("/Root 1 0 R>>\nstartxref\n").append(xref).append("\n%%EOF\n");
		return sb.toString().getBytes(StandardCharsets.ISO_8859_1);
	}

	private void soap(HttpExchange ex) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element env = dbf.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
		boolean v12 = ENV12.equals(env.getNamespaceURI());
		Element body = null, req = null;
		for (Element c : children(env))
			if (c.getLocalName().equals("Body"))
				body = c;
		if (body != null && !children(body).isEmpty())
			req = children(body).get(0);
		String m = req == null ? "" : req.getLocalName(), out;
		if (!(ex instanceof HttpsExchange))
			synchronized (this)
			{
				cleartext.add(m);
			}
		Map<String, String> p = new HashMap<String, String>();
		for (Element c : children(req))
			if (children(c).isEmpty())
				p.put(c.getLocalName(), c.getTextContent());
		NodeList un = req == null ? null : req.getElementsByTagNameNS("*", "Username"), pw = req == null ? null : req
				.getElementsByTagNameNS("*", "Pwd");
		String name = un != null && un.getLength() > 0 ? un.item(0).getTextContent() : null;
		int status = 200;
		try
		{
			out = "<" + m + "Response xmlns=\"" + NS + "\">" + answer(m, p, name, pw != null && pw.getLength() > 0 ? pw.item(0)
					.getTextContent() : null) + "</" + m + "Response>";
		} catch (IllegalArgumentException e)
		{
			status = 500;
			out = v12 ? "<soap:Fault><soap:Code><soap:Value>soap:Receiver</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"en\">"
					+ esc(e.getMessage()) + "</soap:Text></soap:Reason></soap:Fault>"
					: "<soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + esc(e.getMessage()) + "</faultstring></soap:Fault>";
		}
		String enc = v12 ? "http://www.w3.org/2003/05/soap-encoding" : "http://schemas.xmlsoap.org/soap/encoding/";
		send(ex, status, v12 ? "application/soap+xml; charset=utf-8" : "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"" + (v12 ? ENV12 : "http://schemas.xmlsoap.org/soap/envelope/")
				+ "\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soapenc=\""
				+ enc + "\" xmlns:tns=\"" + NS + "\"><soap:Body>" + out + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8));
	}

	private synchronized String answer(String m, Map<String, String> p, String name, String pwd)
	{
		String r = m + "Result";
		JsonObject who = users.get(name);
		if (who != null && !s(who, "Pwd").equals(pwd))
			who = null;
		boolean sub = who != null && who.get("subscription").getAsBoolean();
		JsonObject pr = data.getAsJsonObject("prices");
		switch (m)
		{
		case "getNotice":
			return typed(r, "string", s(data, "notice"));
		case "getImg_new":
			return typed(r, "string", data.get("logos").toString());
		case "getImg":
			JsonElement img = data.getAsJsonObject("logos").get(p.get("positionType"));
			return typed(r, "string", img == null ? "" : img.getAsString());
		case "getTJBK":
		case "getTJBK_new":
			return list(r, filter(i -> i.get("today").getAsBoolean()));
		case "getRankList":
			return list(r, newest(t -> true, Comparator.comparingInt(t -> n(t, "rank"))));
		case "getHotList":
			return list(r, newest(t -> true, Comparator.comparingInt(t -> -n(t, "hits"))));
		case "getListBySortid":
		case "getListBySortid_new":
			return list(r, newest(t -> s(t, "sortid").equals(p.get("sortid")), Comparator.comparingInt(t -> n(t, "rank"))));
		case "getAllStats":
			JsonObject st = new JsonObject();
			List<JsonObject> today = filter(i -> i.get("today").getAsBoolean());
			st.addProperty("pzcnt", String.valueOf(titles.size()));
			st.addProperty("qscnt", String.valueOf(issues.size()));
			st.addProperty("todaypzcnt", String.valueOf(today.stream().map(i -> s(i, "bkpzid")).distinct().count()));
			st.addProperty("todayqscnt", String.valueOf(today.size()));
			return typed(r, "string", st.toString());
		case "getAllSortStats":
			List<String> sorts = new ArrayList<String>();
			for (JsonElement e : data.getAsJsonArray("categories"))
			{
				JsonObject c = e.getAsJsonObject().deepCopy();
				c.addProperty("pzcnt", String.valueOf(titles.values().stream().filter(t -> s(t, "sortid").equals(s(c, "sortid"))).count()));
				c.addProperty("qscnt", String.valueOf(filter(i -> s(title(i), "sortid").equals(s(c, "sortid"))).size()));
				sorts.add(c.toString());
			}
			return strings(r, sorts);
		case "getAllYearByBkpzid":
			TreeSet<String> years = new TreeSet<String>(Comparator.reverseOrder());
			for (JsonObject i : filter(i -> s(i, "bkpzid").equals(p.get("bkpzid"))))
				years.add(s(i, "qishu").substring(0, 4));
			return strings(r, new ArrayList<String>(years));
		case "getAllByYear_new":
			return list(r, filter(i -> s(i, "bkpzid").equals(p.get("bkpzid")) && s(i, "qishu").startsWith(p.get("year"))));
		case "getAllByBkpzid":
			return list(r, filter(i -> s(i, "bkpzid").equals(p.get("bkpzid"))));
		case "getListByKeyword":
			String key = p.getOrDefault("key", "").toLowerCase();
			List<JsonObject> found = filter(i -> key.length() > 0 && (s(title(i), "bkmc") + " " + s(title(i), "bkdh") + " " + i.get("contents"))
					.toLowerCase().contains(key));
			return found.isEmpty() ? "" : list(r, found);
		case "getInfoBylistid":
			return "<" + r + ">" + item(issue(p)) + "</" + r + ">";
		case "getbkInfoByID":
		case "getbkInfoByID_new":
			JsonObject i = issue(p);
			List<String> ml = new ArrayList<String>();
			for (JsonElement e : i.getAsJsonArray("contents"))
				ml.add(e.toString());
			return "<" + r + ">" + el("pagelist", s(i, "pagelist")) + el("urlPrefix", prefix(i)) + el("dataType", s(i, "dataType"))
					+ el("Updatedate", s(i, "updatedate")) + el("ml", ml.size()) + el("listid", s(i, "listid")) + el("pages", n(i, "pages"))
					+ el("py", n(i, "py")) + el("bkpath", s(title(i), "bkpath")) + el("IfFree", free(i)) + strings("mllist", ml) + "</" + r + ">";
		case "getwzInfobyPage":
		case "getwzInfobyOrder":
			List<JsonElement> wz = new ArrayList<JsonElement>();
			for (Map.Entry<String, JsonElement> e : issue(p).getAsJsonObject("articles").entrySet())
				if (m.endsWith("Order") || e.getKey().equals(p.get("page")))
					e.getValue().getAsJsonArray().forEach(wz::add);
			if (m.endsWith("Order"))
			{
				int o = Integer.parseInt(p.get("order"));
				wz = o >= 1 && o <= wz.size() ? wz.subList(o - 1, o) : new ArrayList<JsonElement>();
			}
			StringBuilder sb = new StringBuilder();
			for (JsonElement e : wz)
				sb.append("<WzInfo>").append(el("Title", s(e.getAsJsonObject(), "Title"))).append(el("content", s(e.getAsJsonObject(), "content")))
						.append("</WzInfo>");
			return "<" + r + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"tns:WzInfo[" + wz.size() + "]\">" + sb + "</" + r + ">";
		case "canRead":
			return typed(r, "boolean", free(issue(p)) || sub);
		case "canRead_new":
			return typed(r, "int", free(issue(p)) || sub ? 0 : n(data, "previewPages"));
		case "canDL":
			JsonObject d = issue(p);
			return typed(r, "int", sub || free(d) && d.get("canDL").getAsBoolean() ? 0 : 1);
		case "canReg":
			boolean can = p.getOrDefault("username", "").trim().length() > 0 && !users.containsKey(p.get("username"));
			return typed(r, "boolean", can) + typed("canUse", "boolean", can);
		case "regUser1":
			String un = p.getOrDefault("username", "").trim();
			if (un.length() == 0 || users.containsKey(un) || p.getOrDefault("pwd", "").length() == 0)
				return typed(r, "boolean", false) + user(null, un, un.length() == 0 ? "用户名不能为空" : users.containsKey(un) ? "用户名已存在" : "密码不能为空");
			JsonObject u = new JsonObject();
			u.addProperty("Username", un);
			u.addProperty("Pwd", p.get("pwd"));
			u.addProperty("Email", p.get("email"));
			u.addProperty("Nick", un);
			u.addProperty("Mcode", p.get("mcode"));
			u.addProperty("phoneNumber", p.get("phoneNumber"));
			u.addProperty("address", p.get("address"));
			u.addProperty("subscription", false);
			u.addProperty("Uid", String.valueOf(users.size() + 1));
			users.put(un, u);
			return typed(r, "boolean", true) + user(u, un, null);
		case "getValidateByAll":
			JsonObject v = users.get(p.get("username"));
			boolean ok = v != null && s(v, "Pwd").equals(p.get("pwd"));
			return typed(r, "boolean", ok) + user(ok ? v : null, p.get("username"), ok ? null : "用户名或密码错误");
		case "checkUpdate":
			JsonObject ver = data.getAsJsonObject("version");
			return typed(r, "string", newer(s(ver, "newVersion"), p.getOrDefault("version", "").split("@")[0]) ? ver.toString() : "");
		case "getPayInfoByAll":
			JsonObject all = new JsonObject();
			all.add("byMonth_Time", pr.get("byMonth_Time"));
			all.add("byYear_Time", pr.get("byYear_Time"));
			all.addProperty("pzcnt", String.valueOf(titles.size()));
			all.addProperty("qscnt", String.valueOf(issues.size()));
			all.addProperty("status", sub ? "1" : "0");
			all.addProperty("errInfo", who == null ? "未登录" : "");
			return typed(r, "string", all.toString());
		case "getPayInfoByListid":
			JsonObject one = pr.deepCopy();
			one.addProperty("status", sub || free(issue(p)) ? "1" : "0");
			return typed(r, "string", one.toString());
		case "geneOrder":
			JsonObject o = new JsonObject();
			o.addProperty("orderNo", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", orders.size() + 1));
			o.addProperty("Username", name);
			for (String k : new String[] { "orderType", "totalFee", "listid", "bkpzid" })
				o.addProperty(k, p.get(k));
			o.addProperty("paid", false);
			orders.add(o);
			JsonObject res = new JsonObject();
			res.addProperty("orderNo", s(o, "orderNo"));
			res.addProperty("status", "unpaid");
			return typed(r, "string", res.toString());
		default:
			throw new IllegalArgumentException("unknown method: " + m);
		}
	}

	private static boolean newer(String a, String b)
	{
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int k = 0; k < Math.max(x.length, y.length); k++)
		{
			int c = Integer.compare(k < x.length ? Integer.parseInt(x[k].replaceAll("\\D", "0")) : 0, k < y.length && y[k].length() > 0 ? Integer
					.parseInt(y[k].replaceAll("\\D", "0")) : 0);
			if (c != 0)
				return c > 0;
		}
		return false;
	}

	private List<JsonObject> filter(Predicate<JsonObject> f)
	{
		List<JsonObject> l = new ArrayList<JsonObject>();
		for (JsonObject i : issues)
			if (f.test(i))
				l.add(i);
		l.sort(Comparator.comparingInt((JsonObject i) -> -n(i, "qishu")));
		return l;
	}

	private List<JsonObject> newest(Predicate<JsonObject> titleFilter, Comparator<JsonObject> titleOrder)
	{
		List<JsonObject> l = new ArrayList<JsonObject>();
		titles.values().stream().filter(titleFilter).sorted(titleOrder).forEach(t -> {
			List<JsonObject> of = filter(i -> s(i, "bkpzid").equals(s(t, "bkpzid")));
			if (!of.isEmpty())
				l.add(of.get(0));
		});
		return l;
	}

	private JsonObject issue(Map<String, String> p)
	{
		for (JsonObject i : issues)
			if (s(i, "listid").equals(p.get("listid")))
				return i;
		throw new IllegalArgumentException("no issue " + p.get("listid"));
	}

	private JsonObject title(JsonObject i)
	{
		return titles.get(s(i, "bkpzid"));
	}

	private String cover(JsonObject i)
	{
		return s(data, "coverBase") + s(i, "listid") + ".jpg";
	}

	private String prefix(JsonObject i)
	{
		return s(data, "bookHost") + s(title(i), "bkpath") + "/books/";
	}

	private static boolean free(JsonObject i)
	{
		return i.get("IfFree").getAsBoolean();
	}

	private String list(String r, List<JsonObject> l)
	{
		StringBuilder sb = new StringBuilder("<" + r + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"tns:bookbklistInfo[" + l.size() + "]\">");
		for (JsonObject i : l)
			sb.append("<bookbklistInfo>").append(item(i)).append("</bookbklistInfo>");
		return sb.append("</" + r + ">").toString();
	}

	private String item(JsonObject i)
	{
		JsonObject t = title(i);
		String sortmc = "";
		for (JsonElement c : data.getAsJsonArray("categories"))
			if (s(c.getAsJsonObject(), "sortid").equals(s(t, "sortid")))
				sortmc = s(c.getAsJsonObject(), "sortname");
		return el("listid", s(i, "listid")) + el("qishu", n(i, "qishu")) + el("coverPath", cover(i)) + el("bkpath", s(t, "bkpath"))
				+ el("bkdz", s(i, "bkdz")) + el("IfFree", free(i)) + el("FreeType", s(i, "FreeType")) + el("canDL", i.get("canDL"))
				+ el("updatedate", s(i, "updatedate")) + "<pzInfo>" + el("bkmc", s(t, "bkmc")) + el("bkdh", s(t, "bkdh"))
				+ el("bkpzid", s(t, "bkpzid")) + el("sortid", s(t, "sortid")) + el("sortmc", sortmc) + el("hits", n(t, "hits"))
				+ el("dj", s(t, "dj")) + el("rank", n(t, "rank")) + el("logoUrl", s(t, "logoUrl")) + "</pzInfo>";
	}

	private static String user(JsonObject u, String name, String err)
	{
		return "<u>" + (u == null ? el("Username", name) + el("IsValid", false) + el("ErrInfo", err) : el("Mcode", s(u, "Mcode"))
				+ el("Username", s(u, "Username")) + el("Pwd", s(u, "Pwd")) + el("Uid", s(u, "Uid")) + el("Email", s(u, "Email"))
				+ el("Nick", s(u, "Nick")) + el("IsValid", true)) + "</u>";
	}

	private static String strings(String r, List<String> l)
	{
		StringBuilder sb = new StringBuilder("<" + r + " xsi:type=\"soapenc:Array\" soapenc:arrayType=\"xsd:string[" + l.size() + "]\">");
		for (String x : l)
			sb.append("<string>").append(esc(x)).append("</string>");
		return sb.append("</" + r + ">").toString();
	}

	private static String typed(String name, String type, Object v)
	{
		return "<" + name + " xsi:type=\"xsd:" + type + "\">" + esc(String.valueOf(v)) + "</" + name + ">";
	}

	private static String el(String name, Object v)
	{
		return v == null || v.toString().isEmpty() ? "" : "<" + name + ">" + esc(v.toString()) + "</" + name + ">";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String s(JsonObject o, String k)
	{
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	private static int n(JsonObject o, String k)
	{
		return o.get(k).getAsInt();
	}

	private static List<Element> children(Element e)
	{
		List<Element> l = new ArrayList<Element>();
		if (e != null)
			for (Node c = e.getFirstChild(); c != null; c = c.getNextSibling())
				if (c instanceof Element)
					l.add((Element) c);
		return l;
	}
}
