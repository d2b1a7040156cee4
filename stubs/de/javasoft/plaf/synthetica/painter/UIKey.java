/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only: the UIManager key of a value for a state.
 */
package de.javasoft.plaf.synthetica.painter;

import de.javasoft.plaf.synthetica.SyntheticaState;

public class UIKey {

	private final String key;

	/**
	 * @param key the base key
	 * @param state the state; its first set flag (disabled, pressed, hover, selected) adds a suffix
	 * @param extension appended last
	 */
	public UIKey(String key, SyntheticaState state, String extension) {
		String suffix = "";
		if (state.isSet(SyntheticaState.State.DISABLED)) {
			suffix = ".disabled";
		} else if (state.isSet(SyntheticaState.State.PRESSED)) {
			suffix = ".pressed";
		} else if (state.isSet(SyntheticaState.State.HOVER)) {
			suffix = ".hover";
		} else if (state.isSet(SyntheticaState.State.SELECTED)) {
			suffix = ".selected";
		}
		this.key = key + suffix + extension;
	}

	public String get() {
		return key;
	}
}
