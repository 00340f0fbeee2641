// Stand-in for the New Relic agent's crash-report table HexAgentDataBundle (a bundle of agent data records).
package com.newrelic.mobile.fbs;

import com.newrelic.com.google.flatbuffers.Table;

public class HexAgentDataBundle extends Table {
}
