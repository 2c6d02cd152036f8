/*
 * Process-wide singleton holding an automatic and a manual configuration, either of which may be
 * unset. getTracker wraps whatever both produce in one DebugTracker, automatic first, and returns
 * null when neither matched.
 */
package com.zalmevel.onlinedebug.handler;

import com.zalmevel.onlinedebug.data.DebugData;

import java.util.Map;

public class DebugConfig {
	private static DebugConfig instance = new DebugConfig();
	private ConfigItem autoConfig = null;
	private ConfigItem manualConfig = null;

	private DebugConfig() {
	}

	public static DebugConfig getInstance() {
		return instance;
	}

	public ConfigItem getAutoConfig() {
		return autoConfig;
	}

	public void setAutoConfig(ConfigItem autoConfig) {
		this.autoConfig = autoConfig;
	}

	public ConfigItem getManualConfig() {
		return manualConfig;
	}

	public void setManualConfig(ConfigItem manualConfig) {
		this.manualConfig = manualConfig;
	}

	public DebugTracker getTracker(String path, String user, Map params,
			boolean isMultipart) {
		// Each present configuration is asked even when the other also matches, so both advance
		// their own per-path sequence.
		DebugData autoData = null;
		if (autoConfig != null)
			autoData = autoConfig
					.getTrackerItem(path, user, params, isMultipart);
		DebugData manualData = null;
		if (manualConfig != null)
			manualData = manualConfig.getTrackerItem(path, user, params,
					isMultipart);
		DebugTracker tracker = null;
		if (autoData!=null && manualData!=null) {
			tracker = new DebugTracker(new DebugData[] {autoData,manualData});
		} else if (autoData != null) {
			tracker = new DebugTracker(new DebugData[] {autoData});
		} else if (manualData != null) {
			tracker = new DebugTracker(new DebugData[] {manualData});
		} 
		return tracker;
	}
}
