/*
 * Hosts the OpenGL drawing view and turns taps and menu choices into user-action objects queued on
 * the view's renderer. Picking a model, from the action bar drop-down in portrait or from the side
 * list otherwise, goes through changeModel, which updates ObjectManager and resets the view. The
 * separate, mode and screenshot controls each reuse one action instance: they set its type, add it
 * to the renderer's queue and request a frame. Drawing-state callbacks record the state, update
 * the button types on the UI thread and rebuild the options menu, whose split item follows that
 * state. Free builds block the last model entry and extra splits with a buy prompt.
 */
package com.calvilor;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.SpinnerAdapter;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.ads.AdView;
import com.calvilor.drawingstates.DrawingStateManager;
import com.calvilor.objects.ObjectManager;
import com.calvilor.useractions.ModeButtonUserAction;
import com.calvilor.useractions.ScreenshotAction;
import com.calvilor.useractions.SeparateButtonUserAction;

import java.util.List;

public class OpenGLES20Complete extends Activity {
	/**
	 * Static so requestRender() can be called without an instance; it only works after onCreate
	 * has assigned the view.
	 */
	private static MyGLSurfaceView mGLView;
	private boolean isSeparate = true;
	/**
	 * Separate or Join type applied to mSepAction on the next separate tap or split menu item; the
	 * state listener and changeModel overwrite it.
	 */
	private SeparateButtonUserAction.SeparateType mButType;
	private ModeButtonUserAction.ModeType mModeType;
	/**
	 * Last state reported by DrawingStateManager; onPrepareOptionsMenu reads it when the menu is
	 * rebuilt.
	 */
	private int mLastState;

	public static void requestRender() {
		mGLView.requestRender();
	}

	/**
	 * Split menu uses since the last model pick; free builds refuse a Separate once this reaches
	 * 3. Joins also pass and increment it.
	 */
	private int mSplitCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The orientation lock is requested before super.onCreate, so the portrait branch below is
		// the layout used when rotation is disabled.
		if (!getResources().getBoolean(R.bool.enable_orientation))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		if (MainMenuActivity.PAID_APP) {
			AdView adView = (AdView) findViewById(R.id.adView);
			adView.setVisibility(View.GONE);
		}
		mSplitCount = 0;

		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayOptions(ActionBar.DISPLAY_USE_LOGO
				| ActionBar.DISPLAY_SHOW_HOME
				| ActionBar.DISPLAY_HOME_AS_UP
				| ActionBar.DISPLAY_SHOW_TITLE);
		// Portrait puts the model picker in the action bar as a drop-down; other orientations use
		// the objList view from the layout instead.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			getActionBar().setDisplayShowTitleEnabled(false);
			getActionBar().setNavigationMode(
					ActionBar.NAVIGATION_MODE_LIST);

			final SpinnerAdapter spinnerAdapter;
			if (MainMenuActivity.PAID_APP) {
				spinnerAdapter = ArrayAdapter.createFromResource(this,
						R.array.action_obj_list,
						android.R.layout.simple_spinner_dropdown_item);
			} else {
				spinnerAdapter = ArrayAdapter.createFromResource(this,
						R.array.action_obj_list_free,
						android.R.layout.simple_spinner_dropdown_item);
			}
			ActionBar.OnNavigationListener navigationCallback = new ActionBar.OnNavigationListener() {
				@Override
				public boolean onNavigationItemSelected(int itemPosition,
						long itemId) {
					// In free builds the last drop-down entry is reserved: choosing it shows the
					// buy prompt and leaves the current model and split count alone.
					if (!MainMenuActivity.PAID_APP	&& itemPosition == spinnerAdapter.getCount() - 1) {
						OpenGLES20Complete.showLimitation(OpenGLES20Complete.this);
					} else {
						changeModel(itemPosition);
						mSplitCount = 0;
					}
					return true;
				}
			};
			getActionBar().setListNavigationCallbacks(spinnerAdapter,
					navigationCallback);
			// Preselects the current model. If the callback fires for this selection, changeModel
			// sees the same index and does nothing, though mSplitCount is set to 0 again.
			getActionBar().setSelectedNavigationItem(
					ObjectManager.getInstance().getIndexCurrentObject());
		} else {
			final List<MainMenuActivity.Figure> figs = MainMenuActivity.getFigs(this);
			ListView list = (ListView) findViewById(R.id.objList);
			FigureAdapter figureAdapter = new FigureAdapter(this, figs, false);
			figureAdapter.setActivated(ObjectManager.getInstance()
					.getIndexCurrentObject());
			list.setAdapter(figureAdapter);
			list.smoothScrollToPosition(ObjectManager.getInstance()
					.getIndexCurrentObject());
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View view,
						int position, long id) {
					// Same free-build rule as the drop-down, with the last figure in figs as the
					// reserved entry.
					if (!MainMenuActivity.PAID_APP && position == figs.size() - 1) {
						OpenGLES20Complete.showLimitation(OpenGLES20Complete.this);
					} else {
						FigureAdapter adapter = (FigureAdapter) adapterView
								.getAdapter();
						// The adapter is told which row is active and refreshed so the highlight
						// moves before the model changes.
						adapter.setActivated(position);
						adapter.notifyDataSetChanged();
						changeModel(position);
						mSplitCount = 0;
					}
				}
			});
		}
		// Starting types for a fresh model; changeModel and STATE_INITIAL restore the same pair.
		mButType = SeparateButtonUserAction.SeparateType.Separate;
		mModeType = ModeButtonUserAction.ModeType.Default;
		mGLView = (MyGLSurfaceView) findViewById(R.id.glView); // Allocate
																// a
																// GLSurfaceView

		sepButton = (ImageButton) findViewById(R.id.sepButton);
		sepButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The type is set just before queueing so the renderer gets the current mButType,
				// whatever the state listener last chose.
				mSepAction.setType(mButType);
				mGLView.mRenderer.addUserAction(mSepAction);
				mGLView.requestRender();
			}

		});
		modeButton = (ToggleButton) findViewById(R.id.modeButton);
		modeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles between Default and SliceIt; the state listener can force Default back
				// (STATE_INITIAL and STATE_AFTER_SLICE).
				if (mModeType == ModeButtonUserAction.ModeType.Default) {
					mModeType = ModeButtonUserAction.ModeType.SliceIt;
				} else {
					mModeType = ModeButtonUserAction.ModeType.Default;
				}
				mModeAction.setType(mModeType);
				mGLView.mRenderer.addUserAction(mModeAction);
				mGLView.requestRender();

			}

		});
		// Callbacks post their UI work through runOnUiThread, so they may arrive on another
		// thread. mLastState is written before posting, so the invalidateOptionsMenu in the posted
		// block triggers an onPrepareOptionsMenu that sees the new state.
		DrawingStateManager.getInstance().setListener(
				new DrawingStateManager.OnDrawingStateListener() {
					@Override
					public void onStateChanged(final int state) {
						mLastState = state;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								invalidateOptionsMenu();
								// STATE_JOIN makes the button join; STATE_INITIAL, STATE_SEPARATE
								// and STATE_SLICE make it separate.
								switch (state) {
								case DrawingStateManager.STATE_INITIAL:
									mButType = SeparateButtonUserAction.SeparateType.Separate;
									mModeType = ModeButtonUserAction.ModeType.Default;
									break;
								case DrawingStateManager.STATE_SEPARATE:
									mButType = SeparateButtonUserAction.SeparateType.Separate;
									break;
								case DrawingStateManager.STATE_JOIN:
									mButType = SeparateButtonUserAction.SeparateType.Join;
									break;
								case DrawingStateManager.STATE_SLICE:
									mButType = SeparateButtonUserAction.SeparateType.Separate;
									break;
								case DrawingStateManager.STATE_AFTER_SLICE:
									mModeType = ModeButtonUserAction.ModeType.Default;
									break;
								default:
									break;
								}
							}
						});
					}

					@Override
					public void onBadSection() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(OpenGLES20Complete.this,
										R.string.bad_section, Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				});

		ImageButton infoButton = (ImageButton) findViewById(R.id.infoButton);
		infoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(OpenGLES20Complete.this, Info.class);
				startActivity(i);
			}
		});
		// When the renderer reports a finished screenshot, an ACTION_SEND chooser is built for a
		// fixed file whose extension follows the chosen format: PNG gives tmpSliceScreenShot.png,
		// anything else .jpg.
		mScreenshotAction
				.setListener(new ScreenshotAction.ScreenshotMadeListener() {
					@Override
					public void onScreenshotMade(Bitmap.CompressFormat format) {
						Intent shareIntent = new Intent(Intent.ACTION_SEND);
						shareIntent.setType("image/*");
						shareIntent.putExtra(Intent.EXTRA_SUBJECT,
								"ScreenshotSubj");
						shareIntent.putExtra(Intent.EXTRA_TEXT, "Screenshot");
						shareIntent
								.putExtra(
										Intent.EXTRA_STREAM,
										Uri.parse("file:///sdcard/"
												+ (format == Bitmap.CompressFormat.PNG ? "tmpSliceScreenShot.png"
														: "tmpSliceScreenShot.jpg")));
						startActivity(Intent.createChooser(shareIntent, "Email:"));
					}
				});
		final View sharePanel = findViewById(R.id.share_panel);
		ImageButton shareb = (ImageButton) findViewById(R.id.shareButton);
		shareb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The size is copied from the renderer's static width and height on every tap, so
				// a resize since the last share is picked up.
				mScreenshotAction .setSize(MyGLRenderer.mWidth,
						MyGLRenderer.mHeight);
				if (sharePanel.getVisibility() == View.VISIBLE) {
					sharePanel.setVisibility(View.GONE);
				} else {
					sharePanel.setVisibility(View.VISIBLE);
					// The close and format listeners are set again each time the panel opens.
					// setOnClickListener replaces the old listener, so none pile up.
					ImageButton closeb = (ImageButton) findViewById(R.id.close_share);
					closeb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sharePanel.setVisibility(View.GONE);
						}
					});
					Button pngb = (Button) findViewById(R.id.png_format_b);
					pngb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sharePanel.setVisibility(View.GONE);
							// The format set here decides which file name onScreenshotMade later
							// puts in the share intent.
							mScreenshotAction .setCompressType(Bitmap.CompressFormat.PNG);
							mGLView.mRenderer.addUserAction(mScreenshotAction);
						}
					});
					Button jpegb = (Button) findViewById(R.id.jpeg_format_b);
					jpegb.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							sharePanel.setVisibility(View.GONE);
							mScreenshotAction .setCompressType(Bitmap.CompressFormat.JPEG);
							mGLView.mRenderer.addUserAction(mScreenshotAction);
						}
					});
				}
			}
		});
		// The tutorial dialog is shown only on the first run, after all views and listeners are
		// wired.
		if (SliceApplication.isFirstRun())
			showTutorialDialog();
	}

	/**
	 * Acts only when the index differs from the current object, so reselecting the same model
	 * keeps its state. It resets both button types and the view. Callers reset mSplitCount
	 * themselves.
	 */
	private void changeModel(int index) {
		if (index != ObjectManager.getInstance().getIndexCurrentObject()) {
			ObjectManager.getInstance().setCurrentObject(index);
			mButType = SeparateButtonUserAction.SeparateType.Separate;
			mModeType = ModeButtonUserAction.ModeType.Default;
			// The drop-down setup above runs before mGLView is assigned, so this can be reached
			// while the field is still null.
			if (mGLView != null)
				mGLView.reset();
		}
	}

	private void init() {

	}

	private ToggleButton modeButton;
	private ImageButton sepButton;

	SeparateButtonUserAction mSepAction = new SeparateButtonUserAction();
	ModeButtonUserAction mModeAction = new ModeButtonUserAction();
	ScreenshotAction mScreenshotAction = new ScreenshotAction(null);

	private ShareActionProvider mShareActionProvider;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.action_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// mLastState starts at STATE_INITIAL, so the split item stays hidden until a state change
		// arrives.
		MenuItem splitAction = menu.findItem(R.id.menu_split);
		// The split item is shown only in STATE_SEPARATE (Slice) and STATE_JOIN (Join), matching
		// mButType.
		switch (mLastState) {
		case DrawingStateManager.STATE_INITIAL:
			splitAction.setVisible(false);
			break;
		case DrawingStateManager.STATE_SEPARATE:
			splitAction.setVisible(true);
			splitAction.setTitle("Slice");
			break;
		case DrawingStateManager.STATE_JOIN:
			splitAction.setVisible(true);
			splitAction.setTitle("Join");
			break;
		case DrawingStateManager.STATE_SLICE:
			splitAction.setVisible(false);
			break;
		case DrawingStateManager.STATE_AFTER_SLICE:
			splitAction.setVisible(false);
			break;
		default:
			break;
		}

		return super.onPrepareOptionsMenu(menu);
	}

	private Intent createShareIntent() {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("image/*");
		return shareIntent;
	}

	/**
	 * Static and taking a Context so the list listeners, which are anonymous classes, and the
	 * split menu item can all show the same buy prompt.
	 */
	public static void showLimitation(final Context context) {
		new AlertDialog.Builder(context)
				.setTitle(R.string.buy_limit)
				.setMessage(R.string.buy_paid)
				.setPositiveButton(R.string.buy_button,
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which) {
							}
						})
				.setNegativeButton(R.string.buy_cancel,
						new DialogInterface.OnClickListener() {
							@Override
                            public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// CLEAR_TOP returns to an existing main menu instance in the task rather than stacking
			// a new one, and finish() drops this screen.
			Intent intent = new Intent(this, MainMenuActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		case R.id.menu_split:
			// Example: in a free build with Separate type, mSplitCount goes 0, 1, 2, 3 over three
			// uses; the fourth shows the prompt and leaves the count at 3.
			if (!MainMenuActivity.PAID_APP
					&& mButType == SeparateButtonUserAction.SeparateType.Separate
					&& mSplitCount >= 3) {
				showLimitation(this);
			} else {
				mSplitCount++;
				mSepAction.setType(mButType);
				mGLView.mRenderer.addUserAction(mSepAction);
			}
			// A frame is requested in both branches, so the scene is redrawn even when the split
			// was refused.
			mGLView.requestRender();
			break;
		case R.id.menu_share:
			// The menu share skips the format panel and always queues a PNG screenshot at the
			// renderer's current size.
			mScreenshotAction .setSize(MyGLRenderer.mWidth,MyGLRenderer.mHeight);
            mScreenshotAction .setCompressType(Bitmap.CompressFormat.PNG);
            mGLView.mRenderer.addUserAction(mScreenshotAction);
			break;
		case R.id.menu_details:
			Intent i = new Intent(OpenGLES20Complete.this,
					Info.class);
			startActivity(i);
			break;
		}
		// Returns true for every item, including ids none of the cases match.
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		mGLView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
	}

	private void showTutorialDialog() {
		TutorialDialog tutorial = new TutorialDialog();
		// Shown through the fragment manager under the tag "tutorial".
		tutorial.show(getFragmentManager(),"tutorial");
	}
}
