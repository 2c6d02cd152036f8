package com.zalmevel.onlinedebug.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.DebugLogger;
import com.zalmevel.onlinedebug.handler.ConfigItem;
import com.zalmevel.onlinedebug.handler.UrlItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DebugDataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void setUp() {
		DebugAgent.logger = new DebugLogger(tmp.getRoot().getPath());
	}

	@Test
	public void touchLineCountsHitsAndCapsTheSequence() {
		DebugData data = new DebugData();
		data.setTouchMaxCount(2);
		for (int i = 0; i < 3; i++) {
			data.touchLine("weaver.A", 5);
		}
		data.touchLine("weaver.B", 5);
		LineData a5 = new LineData(data.getClass2classId().get("weaver.A"), 5);
		LineData b5 = new LineData(data.getClass2classId().get("weaver.B"), 5);
		assertEquals(Integer.valueOf(3), data.getTouchedLines().get(a5));
		assertEquals(Integer.valueOf(1), data.getTouchedLines().get(b5));
		assertEquals(Arrays.asList(a5, a5, b5), data.getLineSeq());

		data.setTrackSeq(false);
		data.touchLine("weaver.B", 5);
		assertEquals(Integer.valueOf(2), data.getTouchedLines().get(b5));
		assertEquals(3, data.getLineSeq().size());

		data.clear();
		data.touchLine("weaver.A", 5);
		assertEquals("weaver.A", data.getClassId2class().get(data.getClass2classId().get("weaver.A")));
	}

	@Test
	public void watchedLineThatWasNotTouchedLogsCountZero() throws Exception {
		DebugData data = new DebugData();
		VarClassData<Integer, VarLineData> lines = new VarClassData<Integer, VarLineData>();
		lines.put(5, new VarLineData());
		data.getVarDataMap().put("weaver.A", lines);
		data.touchLine("weaver.A", 1);
		data.recordVar("v", null, new Object[0], "weaver.A", 5);
		data.recordArgs(new Object[0], "f", "weaver.A", 5);

		String log = new String(Files.readAllBytes(new File(tmp.getRoot(), "debug.log").toPath()), "UTF-8");
		assertTrue(log, log.contains("[weaver.A:5:0] {") && log.contains("[weaver.A:f(...):5:0] {"));
	}

	@Test
	public void concurrentRequestsGetDistinctSequenceNumbers() throws Exception {
		final ConfigItem item = new ConfigItem(ConfigItem.CONFIG_TYPE_AUTO);
		final Set<Integer> seqs = Collections.synchronizedSet(new HashSet<Integer>());
		Thread[] threads = new Thread[4];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread(() -> {
				for (int j = 0; j < 5000; j++) {
					seqs.add(item.getTrackerItem("/a/b.jsp", "bob", null, false).getSeq());
				}
			});
			threads[i].start();
		}
		for (Thread t : threads) {
			t.join();
		}
		assertEquals(20000, seqs.size());
	}

	@Test
	public void saveNamesTheTraceFromTheLogMark() throws Exception {
		DebugData data = trackerItem("#{path}_#{user}_#{seq}_#{alias}_${id}_${none}", null);
		data.putPageParam("/a/b.jsp", params("id", "7/8"));
		data.touchLine("weaver.A", 3);
		data.save();

		DebugDataStore store = read(new File(tmp.getRoot(), "auto/_a_b.jsp_bob_0_page_7_8_null"));
		assertEquals(Integer.valueOf(1), store.getTouchedLines().get(new LineData(store.getClass2classId().get("weaver.A"), 3)));
		assertEquals("7/8", ((String[]) store.getPageParams().get("/a/b.jsp").get("id"))[0]);
	}

	@Test
	public void saveKeepsDollarSignsAndNullUsersInTheName() {
		DebugData data = trackerItem("#{user}_${id}", null);
		data.setUser(null);
		data.putPageParam("/a/b.jsp", params("id", "a$1"));
		data.save();
		assertTrue(new File(tmp.getRoot(), "auto/null_a$1").exists());
	}

	@Test
	public void paramFilterVetoesTheSave() {
		assertFalse(saved("type", "c"));
		assertTrue(saved("type", "b"));
		assertTrue(saved("other", "c"));
	}

	private boolean saved(String name, String value) {
		DebugData data = trackerItem("#{user}_" + name + "_" + value, "type=a,b");
		data.putPageParam("/a/b.jsp", params(name, value));
		data.save();
		return new File(tmp.getRoot(), "auto/bob_" + name + "_" + value).exists();
	}

	private static DebugData trackerItem(String logMark, String paramFilter) {
		ConfigItem item = new ConfigItem(ConfigItem.CONFIG_TYPE_AUTO);
		UrlItem ui = new UrlItem();
		ui.setPath("/a/b.jsp");
		ui.setAlias("page");
		ui.setParams(paramFilter);
		item.addUrlItem(ui);
		item.setLogMark(logMark);
		return item.getTrackerItem("/a/b.jsp", "bob", null, false);
	}

	private static Map params(String name, String value) {
		Map params = new HashMap();
		params.put(name, new String[] { value });
		return params;
	}

	private static DebugDataStore read(File file) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
		try {
			return (DebugDataStore) in.readObject();
		} finally {
			in.close();
		}
	}
}
