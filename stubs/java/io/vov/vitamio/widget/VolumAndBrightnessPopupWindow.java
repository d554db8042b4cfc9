/*
 * A plain stand-in for the outside video player library's VolumAndBrightnessPopupWindow, written
 * for this project from its callers: a PopupWindow (the callers only dismiss it).
 */
package io.vov.vitamio.widget;

import android.widget.PopupWindow;

public class VolumAndBrightnessPopupWindow extends PopupWindow {
}
