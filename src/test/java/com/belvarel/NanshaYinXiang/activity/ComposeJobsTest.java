/*
 * Drives the photo-choosing and note-editing screens under Robolectric with the helpers of Host
 * and Screens: ChooseActivity's grid, folder popup and camera tile, ImageDetailsActivity's confirm
 * and back, EditNoteActivity's time blocks and GalleryActivity's folder grid. Each test makes its
 * photos on the spot, starts the screen, waits for layout, acts through taps, clicks and results,
 * and compares what the rows show as strings.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Host.*;
import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.TestServer;
import com.belvarel.NanshaYinXiang.config.AppConfig;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.GroupModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "h1200dp")
public class ComposeJobsTest {

	@BeforeClass
	public static void server() throws Exception {
		TestServer.url();
	}

	@Before
	public void host() {
		Host.install();
	}

	/** The folders as the popup lists them: name, count and the check mark of the one shown. */
	private static String listed(ListView folders) {
		// One entry per row: name, count, then a check mark and a space when the row's tick is
		// visible, a space otherwise.
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < folders.getChildCount(); i++) {
			View row = folders.getChildAt(i);
			shown.append(text(row, R.id.choose_group_item_name)).append(text(row, R.id.choose_group_item_count))
					.append(row.findViewById(R.id.choose_group_item_choose).getVisibility() == View.VISIBLE ? "✓ " : " ");
		}
		return shown.toString();
	}

	/** A finger's tap on the middle of the picture in a cell of the chooser's grid, and the time the grid shows it pressed. */
	private static void tap(GridView grid, int cell) {
		View tile = grid.getChildAt(cell);
		float x = tile.getLeft() + tile.getWidth() / 2f;
		float y = tile.getTop() + tile.findViewById(R.id.photo_image).getHeight() / 2f;
		// A press and release at one point goes through the grid's own touch handling, unlike
		// performItemClick; the looper is then advanced by the pressed-state duration so the
		// grid's delayed work runs.
		drag(grid, x, y, x, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getPressedStateDuration()));
	}

	@Test
	public void photosAreTickedAcrossFoldersAndDoneOpensTheEditor() throws Exception {
		String beach = photo("DCIM/Camera", "beach", "2024:05:01 10:00:00");
		String pier = photo("DCIM/Camera", "pier", "2024:05:01 10:05:00");
		String tower = photo("Pictures/Tower", "tower", "2024:05:02 09:00:00");
		ChooseActivity chooser = start(ChooseActivity.class, new Intent().putExtra("type", 1));
		GridView grid = (GridView) chooser.findViewById(R.id.choose_grid);
		// Four cells: the camera tile, whose item is the empty string, then the three photos
		// newest first.
		waitFor(() -> grid.getChildCount() == 4);
		TextView folder = (TextView) chooser.findViewById(R.id.choose_footer_tv_dir);
		Button done = (Button) chooser.findViewById(R.id.choose_header_btn_do);

		assertEquals("所有照片", folder.getText().toString());
		assertEquals(Arrays.asList("", tower, pier, beach), Arrays.asList(grid.getItemAtPosition(0),
				grid.getItemAtPosition(1), grid.getItemAtPosition(2), grid.getItemAtPosition(3)));
		// The camera tile never shows a check box.
		assertEquals(View.GONE, grid.getChildAt(0).findViewById(R.id.photo_llyt_check).getVisibility());
		assertFalse(done.isEnabled());
		tap(grid, 1);
		tap(grid, 3);
		assertEquals("确定(2)", done.getText().toString());

		folder.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView folders = (ListView) popup.getContentView().findViewById(R.id.gallery_popup_lv_group);
		waitFor(() -> folders.getChildCount() == 3);
		// The first entry counts all three photos and is ticked as the one shown; the others are
		// named after their folder's last path segment, with their photo counts.
		assertEquals("所有照片3张✓ Tower1张 Camera2张 ", listed(folders));
		folders.performItemClick(folders.getChildAt(1), 1, 1);
		assertFalse(popup.isShowing());
		assertEquals("Tower", folder.getText().toString());
		// A single folder shows no camera tile, so its grid has one cell; the ticks made before
		// the switch no longer count, which leaves Done disabled.
		waitFor(() -> grid.getChildCount() == 1);
		assertFalse(done.isEnabled());
		folder.performClick();
		// The reopened popup is read only once its layout has settled.
		waitFor(() -> !folders.isLayoutRequested());
		assertEquals("所有照片3张 Tower1张✓ Camera2张 ", listed(folders));
		folder.performClick();
		tap(grid, 0);
		assertEquals("确定(1)", done.getText().toString());
		// An item click on a tile starts no activity.
		grid.performItemClick(grid.getChildAt(0), 0, 0); // as a key press on the tile does
		assertNull(shadowOf(chooser).getNextStartedActivity());
		// Tapping a ticked photo unticks it, disabling Done; the next tap ticks it again so Done
		// sends it.
		tap(grid, 0);
		assertFalse(done.isEnabled());
		tap(grid, 0);

		done.performClick();
		Intent editor = next(chooser, EditNoteActivity.class);
		assertEquals(Arrays.asList(tower), editor.getStringArrayListExtra("imagesPath"));
		// Done passes the ticked paths to EditNoteActivity as imagesPath and finishes the chooser.
		assertTrue(chooser.isFinishing());
	}

	/** Taps the camera tile, lets the camera write its photo and opens the details screen it asks for. */
	private static ImageDetailsActivity shoot(ChooseActivity chooser) throws Exception {
		GridView grid = (GridView) chooser.findViewById(R.id.choose_grid);
		// Two cells: the camera tile and the one photo the test made.
		waitFor(() -> grid.getChildCount() == 2);
		tap(grid, 0);
		Intent camera = shadowOf(chooser).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The camera is asked to write into the app's photo folder; the test writes an 800-pixel
		// JPEG there before returning RESULT_OK, which makes the chooser open the details screen
		// for that file.
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		assertEquals(new File(AppConfig.getInstance().getPhotoFolder()), shot.getParentFile());
		jpeg(shot, 800, null);
		shadowOf(chooser).receiveResult(camera, Activity.RESULT_OK, null);
		Intent details = shadowOf(chooser).getNextStartedActivity();
		assertEquals(shot.getPath(), details.getStringExtra("imagePath"));
		return start(ImageDetailsActivity.class, details);
	}

	private static void answer(ChooseActivity chooser, ImageDetailsActivity preview) {
		assertTrue(preview.isFinishing());
		// Hands the preview's result to the chooser as the result of the intent that started the
		// preview.
		shadowOf(chooser).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(),
				shadowOf(preview).getResultIntent());
	}

	@Test
	public void theCameraTileTakesAPhotoThatTheDetailsScreenConfirmsOrNot() throws Exception {
		photo("DCIM/Camera", "beach", "2024:05:01 10:00:00");
		ChooseActivity chooser = start(ChooseActivity.class, new Intent().putExtra("type", 2));
		ImageDetailsActivity preview = shoot(chooser);
		// Backing out of the preview makes the chooser finish with RESULT_CANCELED.
		preview.onBackPressed();
		answer(chooser, preview);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(chooser).getResultCode());

		chooser = start(ChooseActivity.class, new Intent().putExtra("type", 2));
		preview = shoot(chooser);
		ImageView image = (ImageView) preview.findViewById(R.id.imgdetails_view);
		// The preview shows the shot at its full 800-pixel width.
		assertEquals(800, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		preview.findViewById(R.id.image_detail_footer_btn_ensure).performClick();
		answer(chooser, preview);
		assertTrue(chooser.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
		assertEquals(Arrays.asList(preview.getIntent().getStringExtra("imagePath")),
				shadowOf(chooser).getResultIntent().getStringArrayListExtra("imagesPath"));
	}

	/** Each block as the user sees it: its time and the names of its photos. */
	private static String shown(ListView blocks) {
		StringBuilder shown = new StringBuilder();
		for (int i = 0; i < blocks.getChildCount(); i++) {
			shown.append(text(blocks.getChildAt(i), R.id.note_item_time));
			GridView photos = (GridView) blocks.getChildAt(i).findViewById(R.id.note_item_photoview);
			// The last cell of each block's grid is not a photo, so it is left out; clicking it
			// adds photos to that block.
			for (int j = 0; j < photos.getCount() - 1; j++)
				shown.append(' ').append(new File(((BaseImage) photos.getItemAtPosition(j)).getUrl()).getName());
			shown.append("; ");
		}
		return shown.toString();
	}

	private static View cell(ListView blocks, int block, int photo) {
		return ((GridView) blocks.getChildAt(block).findViewById(R.id.note_item_photoview)).getChildAt(photo);
	}

	/** A photo taken on 2024-05-01 at the time given, named after it. */
	private static String at(String time) throws Exception {
		return photo("DCIM/Camera", time.replace(':', '_'), "2024:05:01 " + time + ":00");
	}

	@Test
	public void theEditorGroupsThePhotosIntoBlocksWherePhotosAreAddedAndRemoved() throws Exception {
		// Photos are grouped by time, not by argument order: 10:00 and 10:06 share a block, 12:00
		// starts another.
		EditNoteActivity editor = editor(at("12:00"), at("10:06"), at("10:00"));
		String[] titles = editor.getResources().getStringArray(R.array.edit_note_default_title_arr);
		// The title is one of the first four default titles.
		assertTrue(Arrays.asList(titles).subList(0, 4).contains(text(editor, R.id.common_header_edt_title)));
		ListView blocks = blocks(editor);
		assertEquals("10:00 10_00.jpg 10_06.jpg; 12:00 12_00.jpg; ", shown(blocks));
		assertEquals("2024-05-01 南沙", text(blocks.getChildAt(0), R.id.note_item_date) + " "
				+ text(blocks.getChildAt(0), R.id.note_item_address));

		cell(blocks, 1, 1).findViewById(R.id.note_item_gv_photo).performClick();
		pick(editor, at("12:30"));
		assertEquals("10:00 10_00.jpg 10_06.jpg; 12:00 12_00.jpg 12_30.jpg; ", shown(blocks(editor)));
		// A cell's delete icon removes that photo, and a block's delete removes the block with its
		// photos.
		cell(blocks(editor), 0, 0).findViewById(R.id.note_item_gv_delete).performClick();
		assertEquals("10:00 10_06.jpg; 12:00 12_00.jpg 12_30.jpg; ", shown(blocks(editor)));
		blocks(editor).getChildAt(0).findViewById(R.id.note_item_delete).performClick();
		assertEquals("12:00 12_00.jpg 12_30.jpg; ", shown(blocks(editor)));
	}

	@Test
	public void theGalleryShowsTheFoldersAndReturnsTheOneTapped() throws Exception {
		List<GroupModel> groups = new ArrayList<GroupModel>();
		for (String name : new String[] { "Camera", "Tower" }) {
			GroupModel group = new GroupModel();
			group.setGroupName(name);
			// Counts are the names' lengths, so Tower shows 5.
			group.setCount(name.length());
			group.setTopPath(photo("DCIM/" + name, name, null));
			groups.add(group);
		}
		GalleryActivity gallery = start(GalleryActivity.class, new Intent().putExtra("datas", (ArrayList<GroupModel>) groups));
		GridView grid = (GridView) gallery.findViewById(R.id.gallery_grid);
		// Waits until the second cover has loaded as a bitmap.
		waitFor(() -> grid.getChildCount() == 2
				&& ((ImageView) grid.getChildAt(1).findViewById(R.id.group_iv_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals("Tower5", text(grid.getChildAt(1), R.id.group_tv_title) + text(grid.getChildAt(1), R.id.group_tv_count));
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertTrue(gallery.isFinishing());
		// Tapping a folder finishes the gallery with its position as index; the header button
		// finishes it with RESULT_CANCELED.
		assertEquals(1, shadowOf(gallery).getResultIntent().getIntExtra("index", -1));

		gallery = start(GalleryActivity.class, new Intent().putExtra("datas", (ArrayList<GroupModel>) groups));
		gallery.findViewById(R.id.common_header_btn_do).performClick();
		assertTrue(gallery.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(gallery).getResultCode());
	}

	@Test
	public void blocksStartTenMinutesAfterTheirFirstPhotoAndAddedPhotosJoinBlocksWithinFive() throws Exception {
		String undated = photo("DCIM/Camera", "undated", null);
		// With no capture time the photo is placed by the file's modification time, here 09:00, so
		// it gets the earliest block.
		assertTrue(new File(undated).setLastModified(
				new SimpleDateFormat("yyyy:MM:dd HH:mm").parse("2024:05:01 09:00").getTime()));
		EditNoteActivity editor = editor(at("10:12"), undated, at("10:06"), at("10:00"));
		// 10:12 starts a new block because it is more than ten minutes after 10:00, the first
		// photo of the block before it.
		assertEquals("09:00 undated.jpg; 10:00 10_00.jpg 10_06.jpg; 10:12 10_12.jpg; ", shown(blocks(editor)));
		editor.findViewById(R.id.add_footer_llyt).performClick();
		// Added photos go to the end of a block with a nearby time rather than being sorted in:
		// 10:05 joins the 10:00 block and 10:14 the 10:12 block, while 11:00 gets a block of its
		// own.
		pick(editor, at("10:05"), at("10:14"), at("11:00"));
		assertEquals("09:00 undated.jpg; 10:00 10_00.jpg 10_06.jpg 10_05.jpg; 10:12 10_12.jpg 10_14.jpg; 11:00 11_00.jpg; ",
				shown(blocks(editor)));
	}
}
