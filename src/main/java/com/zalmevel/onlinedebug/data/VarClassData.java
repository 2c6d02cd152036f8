/*
 * Maps keys, here line numbers, to a class's variable settings, with a flag that stays true until
 * setNeedRedefine(false).
 */
package com.zalmevel.onlinedebug.data;

import java.util.HashMap;

/**
 * 一个类按行号保存的变量配置，并记录是否需要重新定义
 */
public class VarClassData<K,V> extends HashMap<K, V>{
	
	private static final long serialVersionUID = 1L;

	private boolean needRedefine = true;

	public boolean isNeedRedefine() {
		return needRedefine;
	}

	public void setNeedRedefine(boolean needRedefine) {
		this.needRedefine = needRedefine;
	}

}
