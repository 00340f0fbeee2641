// Stand-in for the New Relic agent's crash-report table StringSessionAttribute (a string session attribute: name and value).
package com.newrelic.mobile.fbs;

import com.newrelic.com.google.flatbuffers.Table;

public class StringSessionAttribute extends Table {
}
