package com.zalmevel.onlinedebug.data;

import java.io.Serializable;

/**
 * A class id and a line number: the key of touchedLines and the element of lineSeq.
 */
public class LineData implements Serializable {

	private static final long serialVersionUID = 1L;

	private int classId;

	private int line;

	public LineData(int classId, int line) {
		this.classId = classId;
		this.line = line;
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof LineData)) {
			return false;
		}
		LineData other = (LineData) obj;
		return classId == other.classId && line == other.line;
	}

	@Override
	public int hashCode() {
		return classId * 31 + line;
	}
}
