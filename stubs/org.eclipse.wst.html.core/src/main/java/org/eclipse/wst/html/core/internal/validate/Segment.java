// Stand-in for WTP HTML's Segment: a range of the document a validation message points at.
package org.eclipse.wst.html.core.internal.validate;

public class Segment {

	private final int offset;
	private final int length;

	public Segment(int offset, int length) {
		this.offset = offset;
		this.length = length;
	}

	public int getOffset() {
		return offset;
	}

	public int getLength() {
		return length;
	}
}
