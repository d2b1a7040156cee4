/*
 * STAND-IN for the commercial Synthetica look-and-feel core, which no package registry serves.
 * Written from its callers in this tree only: a set of state flags with the values of SynthConstants.
 */
package de.javasoft.plaf.synthetica;

import javax.swing.plaf.synth.SynthConstants;

public class SyntheticaState {

	public enum State {
		DISABLED(SynthConstants.DISABLED), PRESSED(SynthConstants.PRESSED), HOVER(SynthConstants.MOUSE_OVER), SELECTED(SynthConstants.SELECTED);

		private final int value;

		State(int value) {
			this.value = value;
		}

		public int toInt() {
			return value;
		}
	}

	private final int state;

	public SyntheticaState() {
		this(0);
	}

	public SyntheticaState(int state) {
		this.state = state;
	}

	public boolean isSet(State s) {
		return (state & s.toInt()) != 0;
	}
}
