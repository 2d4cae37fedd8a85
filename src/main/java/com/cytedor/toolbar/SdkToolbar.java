/*
 * Keeps one floating toolbar overlay in static fields and attaches it straight to the window
 * manager. show builds it on first use (reading the saved position and side, measuring the view
 * and installing a touch listener on its image) or re-adds the existing view if it has no parent.
 * hide copies the live position and mode into the saved fields, removes the view and clears
 * instance, so the next show rebuilds from those values. On the image, a touch that stays inside
 * the threshold toggles the toolbar when OverlayManager reports default app 0. A larger move drags
 * the toolbar and, on release, snaps it to the left or right edge.
 */
package com.cytedor.toolbar;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.sdk.util.Logger;
import com.cytedor.trade.billing.OverlayManager;

/**
 * Only toolbarView is ever added to the window manager here; a non-null instance just marks that
 * setup has run and not been undone by hide.
 */
final public class SdkToolbar extends View {
	static private SdkToolbar instance = null;

	static private WindowManager windowManager = null;
	static private ToolBarLayout toolbarView = null;
	static private LayoutParams layoutParams = null;

	/**
	 * Raw screen coordinates and the window position at ACTION_DOWN are the base that every
	 * ACTION_MOVE offset is measured from.
	 */
	private int downRawX;
	private int downRawY;
	private int startX;
	private int startY;
	private int deltaX;
	private int deltaY;
	private boolean dragging = false;
	static private boolean attached = false;
	static private boolean hidden = false;

	/**
	 * In pixels, and exclusive: a delta of 11 on either axis starts a drag, a delta of 10 does
	 * not.
	 */
	static private int dragThreshold = 10;

	static private int screenWidth;
	static private int toolbarWidth;
	// initial values pick from saved status, not real position
	static private int savedX = 0;
	static private int savedY = 0;

	/**
	 * Mode 1 is set when snapping to the left edge and 2 when snapping to the right, so this
	 * default restores the left side.
	 */
	static private int savedSide = 1;

	private SdkToolbar(Context context) {
		super(context);

		windowManager = (WindowManager) context.getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		layoutParams = new LayoutParams();

		layoutParams.type = LayoutParams.TYPE_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// Not focusable and not touch-modal, so touches outside the toolbar and key input go to
		// the windows behind it.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE
				| LayoutParams.FLAG_NOT_TOUCH_MODAL;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		layoutParams.x = savedX;
		layoutParams.y = savedY;
		layoutParams.alpha = 0.8f;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		Display display = windowManager.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);

		screenWidth = metrics.widthPixels;

		toolbarView = new ToolBarLayout(context);

		// apply last state first on create;
		toolbarView.setMode(savedSide);

		// No layout pass has run before the view is added to the window manager, so measure it.
		toolbarView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// Needed on release to place the toolbar flush against the right edge.
		toolbarWidth = toolbarView.getMeasuredWidth();
		toolbarView.getToolBarImage().setOnTouchListener(
				new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:

							downRawX = (int) event.getRawX();
							downRawY = (int) event.getRawY();
							startX = layoutParams.x;
							startY = layoutParams.y;

							deltaX = 0;
							deltaY = 0;

							break;

						case MotionEvent.ACTION_MOVE:

							deltaX = ((int) event.getRawX() - downRawX);
							deltaY = ((int) event.getRawY() - downRawY);

							// ignore small movements until the threshold is exceeded
							if (!(deltaX > dragThreshold
									|| deltaY > dragThreshold
									|| deltaX < -dragThreshold || deltaY < -dragThreshold))
								break;
							
							// The toolbar is collapsed and its container restored before it moves,
							// so it drags at its compact size.
							toolbarView.collapse();
							toolbarView.restoreContainer();
							
							dragging = true;

							// For example, starting at x 0 and moving the finger 50 px right gives
							// x 50.
							layoutParams.x = startX + deltaX;
							layoutParams.y = startY + deltaY;

							windowManager.updateViewLayout(toolbarView,
									layoutParams);

							break;

						case MotionEvent.ACTION_UP:
							// dragging is checked as well, so a drag that returns near its start
							// on release still counts as a drag, not a tap.
							if (deltaX < dragThreshold
									&& deltaY < dragThreshold
									&& deltaX > -dragThreshold && deltaY > -dragThreshold
									&& !dragging) {
								int defaultApp = OverlayManager.getDefaultApp();
								if (defaultApp == 0)
									toolbarView.toggle();
							} else {
								// after a drag, snap the toolbar to the nearest screen edge
								if (dragging && instance != null) {
									if (layoutParams.x > 0
											|| layoutParams.x < (screenWidth - toolbarWidth)) {

										// Right edge
										if (layoutParams.x > (screenWidth - layoutParams.x)) {
											layoutParams.x = screenWidth - toolbarWidth;
											windowManager.updateViewLayout(toolbarView,
													layoutParams);
											toolbarView.setMode(2);

											// Left edge
										} else {
											layoutParams.x = 0;
											windowManager.updateViewLayout(toolbarView,
													layoutParams);
											toolbarView.setMode(1);
										}
									}
								}
							}
							// Cleared on every release so the next gesture starts as a potential
							// tap.
							dragging = false;

							break;
						default:
							break;
						}

						return true;
					}
				});

		// Adding a view that already has a parent would fail, so it is added only when detached.
		if (toolbarView.getParent() == null) {
			Logger.debug("Go2SDKToolBar Init Add");
			windowManager.addView(toolbarView, layoutParams);
			attached = true;
			hidden = false;
		}
	}

	public static void setSavedX(int mX) {
		savedX = mX;
	}

	public static int getSavedX() {
		return savedX;
	}

	public static void setSavedY(int mY) {
		savedY = mY;
	}

	public static int getSavedY() {
		return savedY;
	}

	public static void setSavedSide(int mSide) {
		savedSide = mSide;
	}

	public static int getSavedSide() {
		return savedSide;
	}

	public static void setOrientation(final int value) {
		if ((instance != null) && (toolbarView != null)) {
			toolbarView.setState(value);
		}
	}

	public static void show(final Context context) {
		Logger.debug("Go2SDKToolBar onResumeView");
		Logger.debug("Go2SDKToolBar InitSDKToolbar");

		if (instance == null) {
			instance = new SdkToolbar(context);
			Logger.debug("Go2SDKToolBar InitSDKToolbar new");
		} else if (toolbarView != null && windowManager != null
				&& layoutParams != null) {
			if (toolbarView.getParent() == null) {
				Logger.debug("Go2SDKToolBar InitSDKToolbar addView");
				windowManager.addView(toolbarView, layoutParams);
				hidden = false;
				attached = true;
			}
		}
	}

	public static void hide() {
		try {
			if (windowManager != null && instance != null && toolbarView != null) {
				if (attached) {
					Logger.debug("windowManager removeView");
					attached = false;
					
					// Save the content before killing it.
					savedX = layoutParams.x;
					savedY = layoutParams.y;
					savedSide = toolbarView.getMode();

					toolbarView.resetToolBarImage();
					windowManager.removeView(toolbarView);
					// With instance null, the next show builds a new toolbar and re-reads screen
					// width and toolbar width.
					instance = null;
				}
			}
		} catch (Exception ex) {
			// Any failure while removing is logged instead of reaching the caller.
			Logger.error(ex);
		}
	}
}
