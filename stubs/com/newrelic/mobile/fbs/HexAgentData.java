// Stand-in for the New Relic agent's crash-report table HexAgentData (one agent data record: session attributes and handled exceptions).
package com.newrelic.mobile.fbs;

import com.newrelic.com.google.flatbuffers.Table;

public class HexAgentData extends Table {
}
