/*
 * Builds a floating toolbar view: a button image with a small new-message dot, and beside it a
 * horizontal bar of icon buttons picked by the bits of GameSdk's menu flags, each of which hides
 * the bar and hands an action to GameSdk. toggle and collapse open and close the bar and swap the
 * button's picture, and the bar shows only after a 300 ms delay. setMode docks the button left
 * (mode 1) or right, with the bar opening away from the edge, and restoreContainer moves a
 * right-docked button back. setState records status codes 100 to 104, which drive the dot and a
 * badge on the service button.
 */
package com.cytedor.toolbar;

import android.azw.azw.azw.azw_2.ResourceLoader;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.sdk.util.Logger;
import com.cytedor.trade.TradeActivity;
import com.cytedor.trade.billing.GameSdk;

public final class ToolBarLayout extends RelativeLayout {
	private Context context = null;
	private ImageView toolBarImage = null;
	private ImageView newMsgImage = null;
	/**
	 * True from the moment toggle opens the bar until hideBar runs; the delayed runnable in toggle
	 * checks it, so a bar closed within the delay stays hidden.
	 */
	private boolean expanded = false;
	/**
	 * Docking mode: 1 keeps the button at the left edge with the bar to its right, and any other
	 * value docks it right with the bar to its left. It starts at 1, which matches the layout the
	 * constructor builds.
	 */
	private int mode = 1;
	/**
	 * Last of 100, 102 or 104 passed to setState; 0 means none yet, which updateBadge ignores.
	 */
	private int lastPrimaryState = 0;
	/**
	 * Last of 101, 103 or 104 passed to setState; toggle replays it after lastPrimaryState, so it
	 * decides the dot when both are set.
	 */
	private int lastSecondaryState = 0;
	LinearLayout barLayout = null;
	private RelativeLayout container = null;
	/**
	 * Wanted visibility of the service badge, kept even when that badge does not exist; createBar
	 * reads it when it builds the badge.
	 */
	private boolean badgeVisible = false;
	/**
	 * Set only by setMode with a mode other than 1 and cleared by restoreContainer, which tests it
	 * so a second call does nothing.
	 */
	private boolean rightAligned = false;
	/**
	 * Upper bound in pixels for the button's width and height, applied after scaling from the
	 * screen size.
	 */
	private int maxSize = 108;
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs this
	 * view, so the delayed visibility changes run on that thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Badge on the service button; it stays null when menu flag bit 2 is off, so setBadgeVisible
	 * checks it before use.
	 */
	private ImageView newMsgBadge;

	public ToolBarLayout(Context context) {
		super(context);
		this.context = context;

		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		// The shorter screen side is used, so sizes do not change with orientation.
		int screenMinSize = (deviceWidth > deviceHeight) ? deviceHeight
				: deviceWidth;
		int monitorSize = screenMinSize - 200;
		// Example: a 1080 x 1920 screen gives 1080 - 200 = 880 and a cell of 880 / 9 = 97 pixels;
		// a 480 x 800 screen gives 280 / 9 = 31.
		int cellSize = monitorSize / 9;

		// The shift doubles the cell: 194 on the 1080 screen, then capped to 108 below; 62 on the
		// 480 screen, under the cap.
		int childWidth = cellSize << 1;
		int childHeight = cellSize << 1;

		if (childWidth > maxSize) {
			childWidth = maxSize;
		}
		if (childHeight > maxSize) {
			childHeight = maxSize;
		}

		// The dot is a fifth of the button width: 108 / 5 = 21 pixels, or 62 / 5 = 12.
		int newMsgSize = childWidth / 5;

		// The height is fixed to the button height, while the width wraps the button plus the bar
		// when it is shown.
		setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, childHeight));

		/** tool bar button with its new message badge */
		container = new RelativeLayout(context);
		// Ids 995, 996, 997 and 999 are anchors for the relative layout rules here and in setMode
		// and restoreContainer; changing one means changing every rule that names it.
		container.setId(995);
		RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		barParams.addRule(RelativeLayout.RIGHT_OF, 0xffffffff);
		container.setLayoutParams(barParams);
		toolBarImage = new ImageView(context);
		toolBarImage.setImageBitmap(ResourceLoader.loadBitmap(
				GameSdk.getInstance().getBasePath() + "/" + "tool_bar.png",
				-1, -1));
		RelativeLayout.LayoutParams launcherParams = new RelativeLayout.LayoutParams(
				childWidth, childHeight);
		toolBarImage.setId(996);
		toolBarImage.setLayoutParams(launcherParams);
		container.addView(toolBarImage);

		newMsgImage = new ImageView(context);
		newMsgImage.setImageBitmap(ResourceLoader.loadBitmap(
				GameSdk.getInstance().getBasePath() + "/" + "new_msg.png", -1,
				-1));
		RelativeLayout.LayoutParams newMsgParams = new RelativeLayout.LayoutParams(
				newMsgSize, newMsgSize);
		// Sharing the button's right edge inside the container puts the dot at the button's top
		// right corner, 10 pixels down.
		newMsgParams.addRule(RelativeLayout.ALIGN_RIGHT, 996);
		newMsgParams.setMargins(0, 10, 0, 0);
		newMsgImage.setLayoutParams(newMsgParams);
		// Hidden until updateBadge receives 100 or 101.
		newMsgImage.setVisibility(View.GONE);
		container.addView(newMsgImage);

		addView(container);

		/** create a control bar */
		barLayout = createBar(context);
		barLayout.setId(997);
		RelativeLayout.LayoutParams barLParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The bar starts to the right of the button and centered on its height, the mode 1 layout;
		// setMode rewrites these rules.
		barLParams.addRule(RelativeLayout.RIGHT_OF, 995);
		barLParams.addRule(RelativeLayout.CENTER_VERTICAL);
		barLayout.setLayoutParams(barLParams);
		// Closed at start; only the delayed runnable posted by toggle makes it visible.
		barLayout.setVisibility(View.GONE);
		addView(barLayout);
	}

	/**
	 * Only acts while the button is docked right in a non-1 mode. It moves the button back to the
	 * left, with the bar opening to its right, and clears rightAligned, so a second call does
	 * nothing until setMode runs again.
	 */
	public final void restoreContainer() {
		if (container != null && mode != 1
				&& rightAligned) {
			// A rule value of 0 removes an alignment rule and a nonzero value turns it on, so
			// these two calls swap the parent edge the button sticks to.
			LayoutParams params = (LayoutParams) container.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			container.setLayoutParams(params);
			// The bar opens to the right of the button again, or it would lie off the left edge.
			LayoutParams barParams = (LayoutParams) barLayout.getLayoutParams();
			barParams.addRule(RelativeLayout.LEFT_OF, 0xffffffff);
			barParams.addRule(RelativeLayout.RIGHT_OF, 995);
			barLayout.setLayoutParams(barParams);
			// INVISIBLE hides the container but keeps its space in the layout; the posted runnable
			// shows it again 200 ms later, after the move to the left edge.
			container.setVisibility(View.INVISIBLE);
			handler.postDelayed(new Runnable() {
				@Override
				public final void run() {
					container.setVisibility(View.VISIBLE);
				}
			}, 200);
			rightAligned = false;
		}
	}

	/**
	 * Shared close path for toggle, collapse and the bar buttons: it hides the bar, clears
	 * expanded and puts back the closed button image. It also runs when the bar is already hidden,
	 * which only reloads the image.
	 */
	private void hideBar() {
		if (barLayout != null)
			barLayout.setVisibility(View.GONE);
		expanded = false;
		setToolBarBitmap(ResourceLoader.loadBitmap(GameSdk
				.getInstance().getBasePath() + "/" + "tool_bar.png", -1, -1));
	}

	/**
	 * Stores the mode and lays out the button and bar again. Mode 1 pins the button to the left
	 * parent edge, with the bar to its right and the right-facing background. Any other mode pins
	 * it right, sets rightAligned, puts the bar to its left with zero margins and uses the
	 * left-facing background. Mode 1 leaves rightAligned as it was, but restoreContainer also
	 * tests the mode, so it does nothing then.
	 */
	public final void setMode(int mode) {
		this.mode = mode;
		if (this.mode == 1) {
			LayoutParams params = (LayoutParams) container.getLayoutParams();
			params.addRule(RelativeLayout.RIGHT_OF, 0xffffffff);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
			container.setLayoutParams(params);
			
			LayoutParams barParams = (LayoutParams) barLayout.getLayoutParams();
			barParams.addRule(RelativeLayout.RIGHT_OF, 995);
			barParams.addRule(RelativeLayout.LEFT_OF, 0xffffffff);
			barLayout.setLayoutParams(barParams);
			// If the nine-patch fails to load, including a null bitmap whose chunk lookup throws,
			// the exception is logged and the bar keeps its previous background while the layout
			// rules above stay applied.
			try {
				Bitmap bm = ResourceLoader.loadNinePatch(GameSdk
						.getInstance().getBasePath()
						+ "/"
						+ "btn_bar_bg_r.9.png");
				NinePatchDrawable drawable = new NinePatchDrawable(context
						.getResources(), bm, bm.getNinePatchChunk(),
						new Rect(), null);
				barLayout.setBackgroundDrawable(drawable);
			} catch (Exception e) {
				Logger.log(e);
			}
		} else {
			rightAligned = true;
			LayoutParams params = (LayoutParams) container.getLayoutParams();
			params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
			container.setLayoutParams(params);

			LayoutParams barParams = (LayoutParams) barLayout.getLayoutParams();
			barParams.addRule(RelativeLayout.RIGHT_OF, 0xffffffff);
			barParams.addRule(RelativeLayout.LEFT_OF, 995);
			// Zero margins keep the bar flush against the button's left side.
			barParams.setMargins(0, 0, 0, 0);
			barLayout.setLayoutParams(barParams);

			try {
				Bitmap bm = ResourceLoader.loadNinePatch(GameSdk
						.getInstance().getBasePath()
						+ "/"
						+ "btn_bar_bg_l.9.png");
				NinePatchDrawable drawable = new NinePatchDrawable(context
						.getResources(), bm, bm.getNinePatchChunk(),
						new Rect(), null);
				barLayout.setBackgroundDrawable(drawable);
			} catch (Exception e) {
				Logger.log(e);
			}
		}
	}

	public final int getMode() {
		return mode;
	}

	/**
	 * A null bitmap leaves the current image in place.
	 */
	private void setToolBarBitmap(Bitmap bitmap) {
		if (bitmap != null && toolBarImage != null) {
			toolBarImage.setImageBitmap(bitmap);
		}
	}

	/**
	 * Opens a closed bar, or closes an open one through hideBar. Opening sets expanded and the
	 * open button image at once, while the bar itself appears after 300 ms.
	 */
	public final void toggle() {
		if (!expanded) {
			if (barLayout != null) {
				handler.postDelayed(new Runnable() {
					@Override
					public final void run() {
						// Checked when the runnable runs, so a collapse within the 300 ms leaves
						// the bar hidden.
						if (expanded)
							barLayout.setVisibility(View.VISIBLE);
					}
				}, 300);
				// Replays the stored codes, primary first and then secondary, so the secondary
				// code wins for the dot. Example: primary 100 with secondary 103 shows the service
				// badge and then hides the dot; with both still 0 nothing changes.
				updateBadge(lastPrimaryState);
				updateBadge(lastSecondaryState);
			}
			expanded = true;
			setToolBarBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "tool_bar_show.png", -1, -1));
		} else {
			hideBar();
		}
	}

	/**
	 * Closes without checking expanded, unlike toggle.
	 */
	public final void collapse() {
		hideBar();
	}

	public final ImageView getToolBarImage() {
		if (toolBarImage != null) {
			return toolBarImage;
		} else {
			return null;
		}
	}

	/**
	 * Create a control bar
	 * 
	 * @param context
	 *            let context handle all the system resources
	 * @return control bar layout which includes all elements of a bar
	 */
	private LinearLayout createBar(Context context) {
		// A null context yields no bar.
		if (context == null) {
			return null;
		}
		LinearLayout barLayout = null;
		// Each bit picks one button, added in this fixed order: 1 moregames, 2 service, 8 account,
		// 16 facebook, 32 group, 64 screenshot. Bit 4 adds no button.
		int menuFlags = GameSdk.getInstance().getMenuFlags();

		// Same sizing as the constructor, but each button takes one cell instead of two, with no
		// pixel cap.
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		display.getMetrics(metrics);
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		int screenMinSize = (deviceWidth > deviceHeight) ? deviceHeight
				: deviceWidth;
		int monitorSize = screenMinSize - 200;

		int cellSize = monitorSize / 9;
		int margin = 30;
		int btnLeftMargin;
		int btnRightMargin;

		int btnWidth = cellSize;
		// The height keeps a 48:35 ratio: a 97 pixel cell gives 97 * 35 / 48 = 70 pixels after
		// integer division.
		int btnHeight = btnWidth * 35 / 48;

		// Top and bottom borders are two thirds of the 30 pixel margin, which is 20 pixels.
		int uBorder = margin * 2 / 3;
		int lBorder = uBorder;

		/** create bar layout */
		barLayout = new LinearLayout(context);
		barLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// The bar starts with the right-facing background used by mode 1; if loading fails, the
		// error is only logged and the bar has no background.
		try {
			Bitmap bm = ResourceLoader.loadNinePatch(GameSdk
					.getInstance().getBasePath()
					+ "/"
					+ "btn_bar_bg_r.9.png");
			NinePatchDrawable drawable = new NinePatchDrawable(context
					.getResources(), bm, bm.getNinePatchChunk(), new Rect(),
					null);
			barLayout.setBackgroundDrawable(drawable);
		} catch (Exception e) {
			Logger.log("Error: " + e.toString());
		}

		// the right margin becomes the outer margin once no higher flag is set
		if ((menuFlags & 1) == 1) {
			btnLeftMargin = margin;
			// Bit 4 adds no button, so with it masked off a value of at most 1 means no higher bit is
			// set: this is the last button and gets the outer right margin. The later checks against
			// 3, 15, 31 and 63 follow the same rule.
			if ((menuFlags & ~4) <= 1) {
				btnRightMargin = margin;
			} else {
				btnRightMargin = 0;
			}

			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "moregames.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			params.setMargins(btnLeftMargin, uBorder, btnRightMargin, lBorder);
			view.setLayoutParams(params);
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			// Shows the _sel picture while pressed and restores the normal one on release;
			// returning false leaves the event unconsumed, so the click listener still fires. The
			// other buttons repeat this pattern.
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "moregames_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "moregames.png", -1, -1));
					}
					return false;
				}

			});

			// Closes the bar before forwarding command 0, so the button shows its closed picture
			// again.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					hideBar();
					ToolBarLayout.sendCommand(0);
				}
			});
			barLayout.addView(view);
		} else {
			// btnRightMargin gets a value on every path, so later buttons can read it; they only
			// ever raise it to the outer margin.
			btnRightMargin = 0;
		}
		if ((menuFlags & 2) == 2) {
			// Middle buttons use 20 pixel left margins, narrower than the first button's 30.
			// Example: flags 3 give the first button 30 left and 0 right, and this one 20 left and
			// 30 right, since 3 & ~4 is 3.
			btnLeftMargin = margin * 2 / 3;
			if ((menuFlags & ~4) <= 3) {
				btnRightMargin = margin;
			}
			// service
			RelativeLayout container = new RelativeLayout(context);
			LinearLayout.LayoutParams containerParam = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			containerParam.setMargins(btnLeftMargin, uBorder, btnRightMargin,
					lBorder);
			container.setLayoutParams(containerParam);

			// image
			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "service.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			view.setLayoutParams(params);
			// Anchor id for the badge's ALIGN_RIGHT rule.
			view.setId(999);
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					hideBar();
					ToolBarLayout.sendCommand(2);
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "service_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "service.png", -1, -1));
					}
					return false;
				}

			});
			container.addView(view);

			// Unlike the other images, this badge is read from the classpath next to this package,
			// not from the SDK base path, and it is 15 x 15 pixels whatever the screen size.
			newMsgBadge = new ImageView(context);
			newMsgBadge.setImageBitmap(ResourceLoader
					.loadBitmap(TradeActivity.class
							.getResourceAsStream("/com/cytedor/toolbar/new_msg.png")));
			RelativeLayout.LayoutParams newMsgParams = new RelativeLayout.LayoutParams(
					15, 15);
			newMsgParams.addRule(RelativeLayout.ALIGN_RIGHT, 999);
			newMsgBadge.setLayoutParams(newMsgParams);
			// When called from the constructor, badgeVisible still holds its initial false, so the
			// badge starts hidden until setBadgeVisible shows it.
			if (!badgeVisible)
				newMsgBadge.setVisibility(View.GONE);
			container.addView(newMsgBadge);

			barLayout.addView(container);

		}
		if ((menuFlags & 8) == 8) {
			btnLeftMargin = margin * 2 / 3;
			// No masking is needed here: any flag value up to 15 has no bit from 16 up, so account
			// is the last button.
			if (menuFlags <= 15) {
				btnRightMargin = margin;
			}

			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "account.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			params.setMargins(btnLeftMargin, uBorder, btnRightMargin, lBorder);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					hideBar();
					ToolBarLayout.sendCommand(4);
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "account_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "account.png", -1, -1));
					}
					return false;
				}

			});
			barLayout.addView(view);
		}
		if ((menuFlags & 16) == 16) {
			// The facebook, group and screenshot buttons use 10 pixel left margins.
			btnLeftMargin = margin / 3;
			if (menuFlags <= 31) {
				btnRightMargin = margin;
			}

			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "facebook.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			params.setMargins(btnLeftMargin, uBorder, btnRightMargin,
					lBorder);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					hideBar();
					GameSdk.getInstance().openFacebook();
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "facebook_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "facebook.png", -1, -1));
					}
					return false;
				}

			});
			barLayout.addView(view);
		}
		// group chat
		if ((menuFlags & 32) == 32) {
			btnLeftMargin = margin / 3;
			// A value of at most 63 means bit 64 is off, so no screenshot button follows.
			if (menuFlags <= 63) {
				btnRightMargin = margin;
			}

			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "group.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			params.setMargins(btnLeftMargin, uBorder, btnRightMargin,
					lBorder);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					GameSdk.getInstance().openGroups();
					hideBar();
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "group_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "group.png", -1, -1));
					}
					return false;
				}

			});
			barLayout.addView(view);
		}
		// Screenshot is the last possible button, so its margins are fixed at 10 left and the full
		// 30 right.
		if ((menuFlags & 64) == 64) {
			ImageView view = new ImageView(context);
			view.setImageBitmap(ResourceLoader.loadBitmap(GameSdk
					.getInstance().getBasePath()
					+ "/" + "screenshot.png", -1, -1));
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					btnWidth, btnHeight);
			params.setMargins(margin / 3, uBorder, margin,
					lBorder);
			view.setLayoutParams(params);
			view.setScaleType(ImageView.ScaleType.FIT_XY);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public final void onClick(View v) {
					hideBar();
					GameSdk.getInstance().takeScreenshot();
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "screenshot_sel.png", -1, -1));
					} else if (event.getAction() == MotionEvent.ACTION_UP) {
						((ImageView) v).setImageBitmap(ResourceLoader
								.loadBitmap(GameSdk.getInstance()
										.getBasePath()
										+ "/" + "screenshot.png", -1, -1));
					}
					return false;
				}

			});

			barLayout.addView(view);
		}
		// Buttons were added in bit order, and a LinearLayout lays out horizontally by default, so
		// they appear left to right in that order whichever side the bar opens on.
		return barLayout;
	}
	
	/**
	 * Maps a status code to the two indicators: 100 shows the dot and the service badge, 101 shows
	 * only the dot, 102 and 104 hide both, and 103 hides only the dot. Any other code, including
	 * the initial 0, changes nothing.
	 */
	private void updateBadge(int newState) {
		if (100 == newState
				|| 101 == newState) {
			newMsgImage.setVisibility(View.VISIBLE);
			if (100 == newState) {
				setBadgeVisible(true);
			}
		} else if (102 == newState
				|| 103 == newState
				|| 104 == newState) {
			newMsgImage.setVisibility(View.GONE);
			if (102 == newState
					|| 104 == newState) {
				setBadgeVisible(false);
			}
		}
	}

	/**
	 * Records the code in the primary slot (100, 102, 104) or the secondary slot (101, 103, 104),
	 * and in both for 104, then applies it at once. Other codes are not stored, and applying them
	 * does nothing.
	 */
	public final void setState(int newState) {
		if (100 == newState
				|| 102 == newState
				|| 104 == newState) {
			lastPrimaryState = newState;
		}
		if (101 == newState
				|| 103 == newState
				|| 104 == newState) {
			lastSecondaryState = newState;
		}
		this.updateBadge(newState);
	}

	/**
	 * Puts back the closed button image without touching expanded or the bar's visibility.
	 */
	public final void resetToolBarImage() {
		this.setToolBarBitmap(ResourceLoader.loadBitmap(GameSdk
				.getInstance().getBasePath()
				+ "/" + "tool_bar.png", -1, -1));
	}

	/**
	 * Forward a command to the SDK
	 * 
	 * @param cmd
	 *            command type
	 */
	static void sendCommand(int cmd) {
		GameSdk.getInstance().sendCommand(cmd);
	}
	
	private void setBadgeVisible(boolean visible) {
		// The flag is stored even when newMsgBadge is null, so a badge built later by createBar
		// would start in this state.
		this.badgeVisible = visible;
		if (newMsgBadge != null) {
			if (visible)
				newMsgBadge.setVisibility(View.VISIBLE);
			else
				newMsgBadge.setVisibility(View.GONE);
		}
	}
}
