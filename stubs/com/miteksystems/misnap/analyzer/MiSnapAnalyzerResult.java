// Stand-in for the MiSnap SDK analyzer result: which frame checks a preview frame passed.
package com.miteksystems.misnap.analyzer;

import java.util.EnumSet;
import java.util.Set;

public class MiSnapAnalyzerResult {

	public enum FrameChecks { FOUR_CORNER_CONFIDENCE, MIN_PADDING, HORIZONTAL_MINFILL, MAX_BRIGHTNESS, MIN_BRIGHTNESS }

	private final Set<FrameChecks> passed;

	public MiSnapAnalyzerResult(Set<FrameChecks> passed) {
		this.passed = EnumSet.noneOf(FrameChecks.class);
		this.passed.addAll(passed);
	}

	public boolean getCheckPassed(FrameChecks check) {
		return passed.contains(check);
	}
}
