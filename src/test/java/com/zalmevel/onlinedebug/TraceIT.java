package com.zalmevel.onlinedebug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.caucho.resin.HttpEmbed;
import com.caucho.resin.ResinEmbed;
import com.caucho.resin.WebAppEmbed;
import com.zalmevel.onlinedebug.data.DebugDataStore;
import com.zalmevel.onlinedebug.data.LineData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs in a JVM started with the packaged agent (failsafe's argLine): Resin 4 embedded serves a
 * copy of the stand-in application in stubs/webapp, and the traces are read back from the agent's
 * log folder. The tests run in name order: #{seq} counts the requests of a page across them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class TraceIT {

	private static final File LOG_DIR = new File(System.getProperty("debug.log.dir"));

	private static ResinEmbed resin;

	private static int port;

	@BeforeClass
	public static void startResin() throws Exception {
		final Path src = new File(System.getProperty("webapp.src")).toPath();
		final Path webapp = new File(System.getProperty("webapp.dir")).toPath();
		delete(webapp);
		delete(LOG_DIR.toPath());
		Files.walkFileTree(src, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Path to = webapp.resolve(src.relativize(file).toString());
				Files.createDirectories(to.getParent());
				Files.copy(file, to);
				return FileVisitResult.CONTINUE;
			}
		});
		ServerSocket socket = new ServerSocket(0);
		port = socket.getLocalPort();
		socket.close();
		resin = new ResinEmbed();
		resin.setRootDirectory(webapp.getParent().resolve("it-resin").toString());
		resin.addPort(new HttpEmbed(port, "127.0.0.1"));
		resin.addWebApp(new WebAppEmbed("/", webapp.toString()));
		resin.start();
	}

	@AfterClass
	public static void stopResin() {
		resin.destroy();
	}

	@Test
	public void configuredPageOfConfiguredUserSavesItsTrace() throws Exception {
		get(login("admin"), "/index.jsp?id=42");

		DebugDataStore store = trace("auto/home_index.jsp_admin_0_42");
		assertEquals(Arrays.asList(4, 5, 6, 7), lines(store, "_index__jsp"));
		assertEquals(Arrays.asList(3, 4, 5, 7), lines(store, "_inc__jsp"));
		assertTrue(lines(store, "weaver.general.Calc").containsAll(Arrays.asList(8, 9, 10, 12, 16, 17, 18, 22)));
		assertEquals("/index.jsp", store.getJspClass2Path().get("_index__jsp"));
		assertEquals("42", param(store, "/index.jsp", "id"));
		assertTrue(new File(System.getProperty("webapp.dir"), "WEB-INF/work/_jsp/_index__jsp.wswap").exists());
	}

	@Test
	public void filteredRequestsSaveNothing() throws Exception {
		get(login("carol"), "/index.jsp?id=1");
		String bob = login("bob");
		get(bob, "/inc.jsp?id=2");
		get(bob, "/order.jsp?type=c&id=3");
		get(bob, "/order.jsp?type=a&id=4");

		trace("auto/_order.jsp_bob_1_4");
		List<String> names = Arrays.asList(new File(LOG_DIR, "auto").list());
		for (String name : names) {
			assertFalse(name, name.contains("carol") || name.startsWith("_inc.jsp") || name.endsWith("_3"));
		}
	}

	@Test
	public void multipartFieldsReachTheTrace() throws Exception {
		String admin = login("admin");
		post(admin, "/upload.jsp", "id", "98", "kind", "exe");
		post(admin, "/upload.jsp", "id", "99", "kind", "doc", "tag", "x", "tag", "y");

		DebugDataStore store = trace("auto/_upload.jsp_admin_1_99");
		assertEquals("doc", param(store, "/upload.jsp", "kind"));
		assertEquals(Arrays.asList("x", "y"), Arrays.asList((String[]) store.getPageParams().get("/upload.jsp").get("tag")));
		assertFalse(new File(LOG_DIR, "auto/_upload.jsp_admin_0_98").exists());
	}

	@Test
	public void watchesOnLoadedClassesLogTheirValues() throws Exception {
		String admin = login("admin");
		get(admin, "/index.jsp?id=5");
		console("action=add&class=weaver.general.Calc&line=16");
		console("action=edit&class=weaver.general.Calc&line=16&newLine=17&info=this:name;args%5B0%5D;");
		console("action=add&class=weaver.general.Calc&line=18");
		console("action=edit&class=weaver.general.Calc&line=18&info=local:format%5B0%5D:%20;");
		console("action=add&class=weaver.general.Calc&line=9");
		console("action=enable&class=weaver.general.Calc&line=9&enable=false");
		console("action=add&class=_jsp._index__jsp&line=6");
		String manual = console("action=manual&users=admin&logMark=%23%7Bpath%7D_%23%7Buser%7D");
		String list = console("action=apply");
		assertTrue(list, list.contains("weaver.general.Calc|17|true this:name;args[0];"));
		assertTrue(list, list.contains("weaver.general.Calc|9|false"));
		get(admin, "/index.jsp?id=6");

		String seq = manual.substring(manual.indexOf("manual ") + 7).trim().split("\\s")[0];
		assertTrue(saved("manual/" + seq + "/_index.jsp_admin").exists());
		String log = new String(Files.readAllBytes(new File(LOG_DIR, "admin.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("[weaver.general.Calc:17:1] {\nthis:name=calc\nargs[0]=3\nlocal=60000000000\n}"));
		assertTrue(log, log.contains("[weaver.general.Calc:format(...):18:1] {\nmethod[0]=6\nmethod[1]=calc\n}"));
		assertTrue(log, log.contains("[/index.jsp:6:1] {\nlocal=calc:6/60000000000\n}"));
		assertFalse(log, log.contains("[weaver.general.Calc:9:"));
	}

	private static String console(String query) throws IOException {
		return get(null, "/debug/console.jsp?" + query);
	}

	static String login(String user) throws IOException {
		HttpURLConnection c = open(null, "/login.jsp?loginid=" + user);
		body(c);
		String cookie = c.getHeaderField("Set-Cookie");
		return cookie.substring(0, cookie.indexOf(';'));
	}

	static String get(String cookie, String path) throws IOException {
		return body(open(cookie, path));
	}

	/**
	 * Posts the name, value pairs as a multipart/form-data form.
	 */
	private static String post(String cookie, String path, String... fields) throws IOException {
		HttpURLConnection c = open(cookie, path);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			sb.append("--XyZ\r\nContent-Disposition: form-data; name=\"").append(fields[i]).append("\"\r\n\r\n");
			sb.append(fields[i + 1]).append("\r\n");
		}
		sb.append("--XyZ--\r\n");
		c.getOutputStream().write(sb.toString().getBytes("UTF-8"));
		return body(c);
	}

	private static HttpURLConnection open(String cookie, String path) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		if (cookie != null) {
			c.setRequestProperty("Cookie", cookie);
		}
		return c;
	}

	static String body(HttpURLConnection c) throws IOException {
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	/**
	 * Waits a little for a trace: the response can reach the client before the request ends and
	 * the trace is written.
	 */
	static File saved(String name) throws InterruptedException {
		File file = new File(LOG_DIR, name);
		for (int i = 0; i < 50 && !file.exists(); i++) {
			Thread.sleep(100);
		}
		Thread.sleep(100);
		return file;
	}

	static DebugDataStore trace(String name) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new GZIPInputStream(new FileInputStream(saved(name))));
		try {
			return (DebugDataStore) in.readObject();
		} finally {
			in.close();
		}
	}

	/**
	 * The touched lines of one class of the trace, in order.
	 */
	static List<Integer> lines(DebugDataStore store, String className) {
		List<Integer> lines = new ArrayList<Integer>();
		int id = store.getClass2classId().get(className);
		for (int line = 1; line < 100; line++) {
			if (store.getTouchedLines().containsKey(new LineData(id, line))) {
				lines.add(line);
			}
		}
		return lines;
	}

	static String param(DebugDataStore store, String path, String name) {
		return ((String[]) store.getPageParams().get(path).get(name))[0];
	}

	private static void delete(Path dir) throws IOException {
		if (!Files.exists(dir)) {
			return;
		}
		Files.walkFileTree(dir, new SimpleFileVisitor<Path>() {
			@Override
			public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
				Files.delete(file);
				return FileVisitResult.CONTINUE;
			}

			@Override
			public FileVisitResult postVisitDirectory(Path d, IOException e) throws IOException {
				Files.delete(d);
				return FileVisitResult.CONTINUE;
			}
		});
	}
}
