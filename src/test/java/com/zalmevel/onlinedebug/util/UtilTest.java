package com.zalmevel.onlinedebug.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalmevel.onlinedebug.DebugAgent;
import com.zalmevel.onlinedebug.data.DebugData;
import com.zalmevel.onlinedebug.data.DebugDataStore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

public class UtilTest {

	@Test
	public void exportedWatchesComeBackOnImport() throws Exception {
		DebugData data = new DebugData();
		Util.addVarLineData(data, "weaver.general.Calc", 17);
		Util.editVarLineData(data, "weaver.general.Calc", 17, 18, "this:name;args[0];local:format[0]: ;");
		Util.addVarLineData(data, "_jsp._index__jsp", 6);
		Util.setEnableVarLineData(data, "_jsp._index__jsp", 6, false);
		Util.addVarLineData(data, "weaver.general.Calc", 30);
		Util.deleteVarLineData(data, "weaver.general.Calc", 30);
		data.getVarDataMap().get("weaver.general.Calc").setNeedRedefine(false);

		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(Util.exportDebugData(data));
		out.close();
		DebugDataStore store = (DebugDataStore) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
		assertEquals(new HashSet<String>(Arrays.asList("_index__jsp", "weaver.general.Calc")), store.getVarDataMap().keySet());

		DebugData back = Util.importDebugData(store);
		assertEquals(Arrays.asList("_jsp._index__jsp|6|false", "weaver.general.Calc|18|true"), Util.data2VaList(back));
		assertEquals("this:name;args[0];local:format[0]: ;", Util.getVarLineData(back, "weaver.general.Calc", 18));
		assertEquals("", Util.getVarLineData(back, "weaver.general.Calc", 17));
		assertTrue(back.getVarDataMap().get("weaver.general.Calc").isNeedRedefine());
	}

	@Test
	public void jspPathAndClassNameMapBothWays() {
		assertEquals("_jsp._a_0b._index__jsp", Util.jspPath2Class("/a_b/Index.jsp"));
		DebugAgent.jspClass2Path.put("_jsp._a_0b._index__jsp", "/a_b/Index.jsp");
		assertEquals("/a_b/Index.jsp", Util.jspClass2Path("_jsp._a_0b._index__jsp"));
	}

	static class Holder {
		DebugData data;
	}

	@Test
	public void fieldPathsReadAndWriteNestedFields() {
		Holder holder = new Holder();
		Util.setFieldValue(holder, "data", new DebugData());
		Util.setFieldValue(holder, "data.path", "/b.jsp");
		assertEquals("/b.jsp", Util.getFieldValue(holder, "data.path"));
		assertNull(Util.getFieldValue(holder, "noSuchField.path"));

		DebugData data = holder.data;
		Util.updateStatus(data, "var", null);
		assertEquals(DebugData.TRACK_TYPE_VAR_ONLY, data.getTrackType());
		assertFalse(data.isTrackSeq());
	}
}
