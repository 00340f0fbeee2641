// Stand-in for the New Relic agent's crash-report table HandledException: one exception with its threads.
package com.newrelic.mobile.fbs.hex;

import com.newrelic.com.google.flatbuffers.Table;

public class HandledException extends Table {

	/** The j-th entry of the threads vector (field 7, vtable offset 18). */
	public Thread threads(int j) {
		int o = __offset(18);
		if (o == 0) {
			return null;
		}
		Thread thread = new Thread();
		thread.bb_pos = __indirect(__vector(o) + j * 4);
		thread.bb = bb;
		return thread;
	}
}
