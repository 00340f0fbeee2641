// Stand-in for the New Relic agent's crash-report table Thread: the stack frames of one thread.
package com.newrelic.mobile.fbs.hex;

import com.newrelic.com.google.flatbuffers.Table;

public class Thread extends Table {

	/** The j-th entry of the frames vector (field 0, vtable offset 4). */
	public Frame frames(int j) {
		int o = __offset(4);
		if (o == 0) {
			return null;
		}
		Frame frame = new Frame();
		frame.bb_pos = __indirect(__vector(o) + j * 4);
		frame.bb = bb;
		return frame;
	}
}
