/*
 * Sets up the storage, the media store and the chooser and editor screens for tests that pick and
 * publish photos. install() must run first: it marks external storage as mounted, registers
 * MediaStoreProvider for the media store authority, and empties the static photo list. photo()
 * writes a JPEG under that storage and records its path in that list, and the provider reads the
 * list back on every query. pick() works the chooser's grid the way a user would, then hands the
 * chooser's result to the screen that started it.
 */
package com.belvarel.NanshaYinXiang.activity;

import static com.belvarel.NanshaYinXiang.activity.Screens.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import com.belvarel.NanshaYinXiang.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The host for the compose and publish tests: a mounted storage whose media store lists the JPEG
 * files written here (real photos with an EXIF date) newest first, and the chooser and editor as
 * the app starts them.
 */
class Host {

	/**
	 * Shared by photo() and MediaStoreProvider.query(); static because Robolectric creates the
	 * provider itself, so the provider cannot be handed a Host instance. Index 0 is the most
	 * recently added photo.
	 */
	private static final List<String> photos = new ArrayList<String>();

	static void install() {
		// The static list outlives a test, so it is cleared here to keep earlier tests' photos out
		// of this test's media store.
		photos.clear();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	/** A photo in the media store, in the given folder of the storage, taken at exifTime ("yyyy:MM:dd HH:mm:ss"). */
	static String photo(String folder, String name, String exifTime) throws IOException {
		File dir = new File(Environment.getExternalStorageDirectory(), folder);
		dir.mkdirs();
		File file = new File(dir, name + ".jpg");
		jpeg(file, 800, exifTime);
		// Inserting at the front gives newest-added-first order regardless of exifTime: photo("a")
		// then photo("b") makes the store list [b, a].
		photos.add(0, file.getPath());
		return file.getPath();
	}

	/** The editor as the chooser opens it. */
	static EditNoteActivity editor(String... paths) throws Exception {
		// putStringArrayListExtra takes only an ArrayList, so the varargs are copied into one
		// under the "imagesPath" key.
		return start(EditNoteActivity.class,
				new Intent().putStringArrayListExtra("imagesPath", new ArrayList<String>(Arrays.asList(paths))));
	}

	/** Ticks the photos in the chooser that from has started and clicks done; a result goes back to from. */
	static ChooseActivity pick(Activity from, String... paths) throws Exception {
		// from must already have started ChooseActivity; next() takes that started intent.
		ChooseActivity chooser = start(next(from, ChooseActivity.class));
		GridView grid = (GridView) chooser.findViewById(R.id.choose_grid);
		// Waits until every item has a child view, so getChildAt(i) below lines up with position
		// i; this holds only while the whole grid is laid out from position 0.
		waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == grid.getCount());
		for (String path : paths) {
			for (int i = 0; i < grid.getCount(); i++) {
				// Each requested path is compared with every grid item. A path the grid lacks is
				// skipped without error, and a path given twice is clicked twice.
				if (path.equals(grid.getItemAtPosition(i)))
					grid.getChildAt(i).findViewById(R.id.photo_llyt_check).performClick();
			}
		}
		chooser.findViewById(R.id.choose_header_btn_do).performClick();
		// A result is forwarded only if the chooser set one; receiveResult delivers it to from's
		// onActivityResult together with the chooser's own intent.
		if (shadowOf(chooser).getResultIntent() != null)
			shadowOf(from).receiveResult(chooser.getIntent(), shadowOf(chooser).getResultCode(),
					shadowOf(chooser).getResultIntent());
		return chooser;
	}

	/** The editor's blocks, once drawn. */
	static ListView blocks(EditNoteActivity editor) throws Exception {
		ListView list = (ListView) editor.findViewById(R.id.editnote_lv_lists);
		// Also waits for no layout to be pending, so the rows' contents are final when callers
		// read them.
		waitFor(() -> list.getChildCount() == list.getCount() && !list.isLayoutRequested());
		return list;
	}

	/** The media store's images, newest first. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// One DATA column. Projection, selection and sort order are ignored, so any images
			// query returns all recorded paths in list order.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String path : photos)
				cursor.addRow(new Object[] { path });
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// Only query() is used; the other operations return null or 0 and change nothing.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
