// Stand-in for WTP SSE's IndexedRegion: a model node's range in its document.
package org.eclipse.wst.sse.core.internal.provisional;

public interface IndexedRegion {

	int getStartOffset();

	int getEndOffset();
}
