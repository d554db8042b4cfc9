/*
 * A plain stand-in for the outside video player library's OnPlayListener, written for this
 * project from its callers: asks the screen to play a definition, or a segment of one.
 */
package io.vov.vitamio.widget;

public interface OnPlayListener {
	enum Type {
		NONE, GPHD, MP4HD, HD2
	}

	void onPlay(Type type);

	void onPlay(Type type, int position);
}
