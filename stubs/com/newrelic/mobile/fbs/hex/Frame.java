// Stand-in for the New Relic agent's crash-report table Frame: one stack frame (class, method, file, line).
package com.newrelic.mobile.fbs.hex;

import com.newrelic.com.google.flatbuffers.Table;

public class Frame extends Table {
}
