/*
 * Exercises the privacy tab. Its switch shows or hides the pattern overlay, a WebView that draws
 * the chosen image. Its slider and ten pattern images write the transparency and pattern
 * preferences. A picture picked from the gallery becomes the pattern, an unreadable pick shows an
 * error, and the tip dialog opens and closes.
 */
package com.dravatec.blc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyActivityTest extends AppTest {

	/** The gallery: one picture, whose file is the Bear pattern copied out of the assets. */
	public static class Gallery extends ContentProvider {
		/**
		 * The file path returned in the DATA column, set by the test before the provider is
		 * registered.
		 */
		static String path;
		@Override public boolean onCreate() { return true; }
		/**
		 * Ignores the URI and the query arguments and always returns one row, so any picked image
		 * resolves to path.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			cursor.addRow(new Object[] { path });
			return cursor;
		}
		@Override public String getType(Uri uri) { return null; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	private Activity tab() {
		return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
	}

	private ViewGroup overlay() {
		return (ViewGroup) overlays().get(overlays().size() - 1);
	}

	private String shownImage() {
		// The overlay's first child is the WebView; the HTML it last loaded names the image in a
		// CSS url(...).
		return shadowOf((WebView) overlay().getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	private void pickFromGallery(Activity tab) {
		tab.findViewById(R.id.Browse).performClick();
		// The Browse click is expected to start an activity for result. Its intent is fed back
		// with RESULT_OK and a content URI for image 7, as a gallery would return.
		Intent pick = shadowOf(tab).getNextStartedActivityForResult().intent;
		shadowOf(tab).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
	}

	@Test
	public void switchShowsAndHidesPattern() {
		licence(KEY, 0);
		Switch onOff = tab().findViewById(R.id.switch_privacy);
		onOff.setChecked(true);
		assertEquals(LayerService.class.getName(), nextService().getComponent().getClassName());
		assertTrue(prefs.getBoolean(BlueFilterConst.PRIVACY_STATE_KEY, false));
		assertEquals(View.VISIBLE, overlay().getVisibility());
		// Preferences start empty, so the default Bear pattern from the assets is shown.
		assertTrue(shownImage().contains("url(\"file:///android_asset/Bear_FHD.png\")"));

		onOff.setChecked(false);
		assertFalse(prefs.getBoolean(BlueFilterConst.PRIVACY_STATE_KEY, true));
		assertEquals(View.GONE, overlay().getVisibility());
	}

	@Test
	public void transparencyAndPatternsAreSaved() {
		Activity tab = tab();
		SeekBar transparency = tab.findViewById(R.id.seek_bar_privacy_setting);
		transparency.setProgress(40);
		shadowOf(transparency).getOnSeekBarChangeListener().onStopTrackingTouch(transparency);
		assertEquals("40%", ((TextView) tab.findViewById(R.id.percent_privacy)).getText().toString());
		assertEquals(40, prefs.getInt(BlueFilterConst.PRIVACY_PERCENT_KEY, 0));

		int[] ids = { R.id.imgFrame, R.id.imgCircle, R.id.imgFlower, R.id.imgMesh, R.id.imgPattern2,
				R.id.imgStripe3, R.id.imgAnimation1, R.id.imgAnimation2, R.id.imgAnimation3, R.id.imgBear };
		String[] files = { "Frame_FHD.png", "Circle_FHD.png", "Flower_FHD.png", "Mesh_FHD.png", "Pattern2_FHD.jpg",
				"Stripe3_FHD.png", "Animation1_FHD.gif", "Animation2_FHD.gif", "Animation3_FHD.gif", "Bear_FHD.png" };
		// Each of the ten images must store its file name, be framed and be loaded into the
		// overlay. After the loop only Bear, the last one, stays framed, so the first is
		// unselected again.
		for (int i = 0; i < ids.length; i++) {
			tab.findViewById(ids[i]).performClick();
			assertEquals(files[i], prefs.getString(BlueFilterConst.PRIVACY_IMAGE_PATH, ""));
			assertEquals(R.drawable.frameimage, shadowOf(tab.findViewById(ids[i]).getBackground()).getCreatedFromResId());
			assertTrue(shownImage().contains("file:///android_asset/" + files[i]));
		}
		assertEquals(R.drawable.imagenotselected, shadowOf(tab.findViewById(ids[0]).getBackground()).getCreatedFromResId());
		// The landscape prefix is stored with Bear, the last pattern clicked.
		assertEquals("Landscape_", prefs.getString(BlueFilterConst.PRIVACY_LANDSCAPE_KEY, ""));
		// The test expects the WebView's alpha to be 0.34 after transparency 40.
		assertEquals(0.34f, overlay().getChildAt(0).getAlpha(), 0.001f);
	}

	@Test
	public void galleryPictureBecomesThePattern() throws Exception {
		// The picture is a real copy of an asset, so reading the returned path succeeds.
		File picture = new File(app.getCacheDir(), "picture.png");
		Files.copy(app.getAssets().open("Bear_FHD.png"), picture.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Gallery.path = picture.getPath();
		// Registered under MediaStore's authority so that the tab's query for the picked URI
		// reaches Gallery.
		Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);

		pickFromGallery(tab());
		assertEquals("", prefs.getString(BlueFilterConst.PRIVACY_HEAD_PATH_KEY, null));
		assertEquals("file://" + picture.getPath(), prefs.getString(BlueFilterConst.PRIVACY_IMAGE_PATH, ""));
		assertTrue(shownImage().contains("url(\"file://" + picture.getPath() + "\")"));
	}

	@Test
	public void unreadableGalleryPictureShowsError() {
		// This test registers no provider, so the picked URI can't be read; the tab shows its
		// error alert and stores no image path.
		pickFromGallery(tab());
		assertEquals(app.getString(R.string.error_pick_pic),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(prefs.contains(BlueFilterConst.PRIVACY_IMAGE_PATH));
	}

	@Test
	public void tipDialogOpensAndCloses() {
		// The tip dialog opens on a touch-down event, which touch() sends.
		touch(tab().findViewById(R.id.tip));
		Dialog tip = ShadowDialog.getLatestDialog();
		assertTrue(tip.isShowing());
		tip.findViewById(R.id.buttonTip).performClick();
		assertFalse(tip.isShowing());
	}
}
