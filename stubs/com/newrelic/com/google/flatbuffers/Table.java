// Stand-in for the FlatBuffers table base shaded into the New Relic agent: reads one table of a FlatBuffers buffer.
package com.newrelic.com.google.flatbuffers;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Table {
	public int bb_pos;
	public ByteBuffer bb;

	/** Where a field starts, relative to bb_pos, read from the vtable; 0 when the field is absent. */
	public int __offset(int vtableOffset) {
		int vtable = bb_pos - bb.getInt(bb_pos);
		return vtableOffset < bb.getShort(vtable) ? bb.getShort(vtable + vtableOffset) : 0;
	}

	/** Follows the offset stored at an absolute position. */
	public int __indirect(int offset) {
		return offset + bb.getInt(offset);
	}

	/** The UTF-8 string referenced at an absolute position. */
	public String __string(int offset) {
		offset += bb.getInt(offset);
		byte[] bytes = new byte[bb.getInt(offset)];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = bb.get(offset + 4 + i);
		}
		return new String(bytes, StandardCharsets.UTF_8);
	}

	/** Length of the vector held by the field at a table-relative offset. */
	public int __vector_len(int offset) {
		offset += bb_pos;
		return bb.getInt(offset + bb.getInt(offset));
	}

	/** Absolute start of the elements of the vector held by the field at a table-relative offset. */
	public int __vector(int offset) {
		offset += bb_pos;
		return offset + bb.getInt(offset) + 4;
	}
}
