/*
 * Backs the screen for writing or editing a photo note made of blocks, each holding a date, a
 * default location and a list of images. A new note is built from the image paths passed in: each
 * photo's time is read, the photos are sorted by it and grouped into blocks. A note being edited
 * takes its blocks as they are. Photos picked later are merged into the shared `blocks` list by
 * time, or added to one block's image list. Pressing back saves a draft if the user is logged in
 * and otherwise offers login. Publishing checks the note, builds a `NoteUploader` from cloned
 * blocks, saves the note locally as uploading and starts the upload.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.NoteContentAdapter;
import com.belvarel.NanshaYinXiang.adapter.PhotoAddAdapter;
import com.belvarel.NanshaYinXiang.base.ActivityBase;
import com.belvarel.NanshaYinXiang.handler.AppHandler;
import com.belvarel.NanshaYinXiang.handler.NoteUploader;
import com.belvarel.NanshaYinXiang.model.BaseBlock;
import com.belvarel.NanshaYinXiang.model.BaseImage;
import com.belvarel.NanshaYinXiang.model.BaseNote;
import com.belvarel.NanshaYinXiang.model.NoteContent;
import com.belvarel.NanshaYinXiang.model.NoteModel;
import com.belvarel.NanshaYinXiang.view.DragListView;
import com.belvarel.NanshaYinXiang.view.PopupMenu;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditNoteActivity extends ActivityBase {

	/**
	 * Request codes for `ChooseActivity`. `ADD_SELECT` merges the picked photos into blocks by
	 * time. `ITEM_SELECT` adds them to the one block chosen through `mOnSelectListener`.
	 */
	private static final int ADD_SELECT = 1;
	private static final int ITEM_SELECT = 2;

	// variable
	SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Matches the EXIF date-time layout, with colons in the date, so `getPhotoTime` can parse
	 * `TAG_DATETIME`.
	 */
	SimpleDateFormat mConverter = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
	String[] titleStrs;
	/**
	 * Taken once, when the activity object is built. `createNote` uses it, in seconds, as the
	 * creation time of a new note.
	 */
	Date curDate = new Date(System.currentTimeMillis());
	List<BaseBlock> blocks;
	private NoteModel curNote;
	private Object curOwner;
	private Object curItem;
	/**
	 * Grouping window of 10 minutes (600000 ms). `createBlocks` uses the full window, and
	 * `searchBlock` uses half of it (5 minutes) to match an existing block.
	 */
	long detaTime = 1000 * 60 * 10;

	NoteContentAdapter adapter;

	// dialog
	private PopupWindow pop;
	private TextView dialogText;
	private Button btnSure, btnCancel;
	private ImageView btnClose;
	private Boolean isEdit = false;
	/**
	 * Title filter for emoji. It matches surrogate pairs in the two high-surrogate ranges shown
	 * and the characters U+2600 to U+27FF.
	 */
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile(
				"[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
				Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);

		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {
			Matcher emojiMatcher = emoji.matcher(source);
			// If any matched character is in the inserted chunk, returning "" drops the whole
			// chunk. Returning null keeps the input unchanged.
			if (emojiMatcher.find()) {
				return "";
			}
			return null;
		}
	};

	// view
	DragListView mNoteView;

	// 底部添加按钮
	RelativeLayout mLayoutAdd;

	// listener
	View.OnClickListener mPopupClickListener = new View.OnClickListener() {

	@Override
	public void onClick(View v) {
		// The sure button opens login with `loginTo` 1. Cancel goes back. Every button, the close
		// icon included, then dismisses the popup.
		switch (v.getId()) {
			case R.id.edit_note_dialog_btn_sure:
				Intent intent = new Intent();
				intent.putExtra("loginTo", 1);
				intent.setClass(EditNoteActivity.this, LoginActivity.class);
				startActivity(intent);
				break;
			case R.id.edit_note_dialog_btn_cancel:
				onBackPressed();
			default:
				break;
			}
			closeDialog();
		}
	};

	private View.OnTouchListener touchListener = new View.OnTouchListener() {

		public boolean onTouch(View v, MotionEvent event) {
			boolean flag = false;
			// `ACTION_OUTSIDE` is a touch outside the popup window. It closes the popup and
			// consumes the event.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				closeDialog();
				flag = true;
			}
			return flag;
		}
	};

	private View.OnKeyListener keyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean flag = false;
			// Only key-down is handled. Menu and back close the popup and consume the key, so back
			// does not also leave the screen.
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_BACK:
				closeDialog();
				flag = true;
				break;
			default:
				break;
			}
		}
		return flag;
		}
	};

	View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_header_btn_back:
				// When logged in, the current blocks are saved as a draft before leaving.
				// Otherwise the login popup is shown and the screen stays open.
				if (AppHandler.getInstance().isLogin()) {
					NoteModel note = createNote(false, null);
					saveNativeNote(note);
					onBackPressed();
				} else {
					openDialog(true);
				}
				break;
			case R.id.common_header_btn_do:
				// Publishing needs a network and a login. After a successful check it starts the
				// upload, opens the notes list and finishes this screen. If not logged in, it
				// opens login instead.
				if (checkNetwork()) {
					if (AppHandler.getInstance().isLogin()) {
						if (!checkPublish())
							break;
						startPublish();

						Intent intentNotes = new Intent();
						intentNotes.setClass(EditNoteActivity.this,
								NotesActivity.class);
						startActivity(intentNotes);
						finish();
					} else {
						Intent intent = new Intent();
						intent.putExtra("loginTo", 1);
						intent.setClass(EditNoteActivity.this,
								LoginActivity.class);
						startActivity(intent);
					}
				}
				break;
			// The footer add area opens the photo chooser (type 2). Its result goes to
			// `onActivityResult` under `ADD_SELECT`.
			case R.id.add_footer_llyt:
				Intent intentPhotes = new Intent();
				intentPhotes.putExtra("type", 2);
				intentPhotes.setClass(EditNoteActivity.this,
						ChooseActivity.class);
				startActivityForResult(intentPhotes, ADD_SELECT);
				break;
			}
		}
	};

	PhotoAddAdapter.OnSelectListener mOnSelectListener = new PhotoAddAdapter.OnSelectListener() {

		@Override
		public void onSelect(Object owner, Object item, int position) {
			// Stores the adapter that called (`owner`) and the block's image list (`item`).
			// `addImagesToSingleBlock` reads them when the `ITEM_SELECT` result arrives.
			curOwner = owner;
			curItem = item;
			Intent intentPhotes = new Intent();
			intentPhotes.putExtra("type", 2);
			intentPhotes.setClass(EditNoteActivity.this,
					ChooseActivity.class);
			startActivityForResult(intentPhotes, ITEM_SELECT);
		}
	};

	// Override Function
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both results carry the chosen file paths as the string list "imagesPath". A cancelled
		// pick (not `RESULT_OK`) changes nothing.
		switch (requestCode) {
		case ADD_SELECT:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				addImagesToBlocks(bundle.getStringArrayList("imagesPath"));
			}
			break;
		case ITEM_SELECT:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				addImagesToSingleBlock(bundle.getStringArrayList("imagesPath"));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Does the same save-or-offer-login as the header back button, then still passes the key
		// on to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (AppHandler.getInstance().isLogin()) {
				NoteModel note = createNote(false, null);
				saveNativeNote(note);
			} else {
				openDialog(true);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onResume() {
		super.onResume();
		checkNetwork();
	}

	@Override
	protected void init() {
		// Sets the layout before `super.init()` and reads `isEdit`/`curNote` before `setHeader`,
		// which uses them. `setView` creates `blocks` and the adapter before `setBlocksView` fills
		// them, and the popup exists before anything can open it.
		setContentView(R.layout.activity_editnote_layout);

		super.init();

		titleStrs = getResources().getStringArray(
				R.array.edit_note_default_title_arr);

		isEdit = getIntent().getBooleanExtra("isEdit", false);
		if (isEdit) {
			curNote = (NoteModel) getIntent().getSerializableExtra("editNote");
		}

		setHeader();
		setFooter();
		setView();
		initPopupDialog();
		setBlocksView();
	}

	@SuppressWarnings("deprecation")
	private void setHeader() {
		mHeaderEdtTitle.setVisibility(View.VISIBLE);
		// Titles go through the emoji filter and are cut to 16 characters.
		mHeaderEdtTitle.setFilters(new InputFilter[]{emojiFilter, new InputFilter.LengthFilter(16)});
		if (isEdit) {
			mHeaderEdtTitle.setText(curNote.getTitle());
		} else {
			mHeaderEdtTitle.setText(getNoteTitle());
		}
		mHeaderDo.setText(R.string.common_header_btn_publish_str);

		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderDo.setVisibility(View.VISIBLE);

		mHeaderDo.setOnClickListener(mClickListener);
		mHeaderBack.setOnClickListener(mClickListener);
	}

	private void setFooter() {
		mLayoutAdd = (RelativeLayout) findViewById(R.id.add_footer_llyt);
		mLayoutAdd.setOnClickListener(mClickListener);
	}

	private void setView() {
		blocks = new ArrayList<BaseBlock>();

		mNoteView = (DragListView) findViewById(R.id.editnote_lv_lists);

		adapter = new NoteContentAdapter(this, blocks,
				R.layout.note_item_view_layout, mOnSelectListener, mNoteView);

		mNoteView.setAdapter(adapter);
	}

	private void setBlocksView() {

		if (isEdit) {
			blocks.addAll(curNote.getBlocks());
		} else {
			// A new note needs the launching intent to carry "imagesPath". These photos are
			// grouped into time-ordered blocks.
			Bundle bundle = getIntent().getExtras();
			List<String> pathStrs = bundle.getStringArrayList("imagesPath");

			blocks.addAll(getBlocks(pathStrs));
		}

		adapter.notifyDataSetChanged();
	}

	private void startPublish() {
		// `setUploader` runs before `start()`, so the uploader has its blocks, photos, user id and
		// note, and the note is already saved locally as uploading.
		if (checkPublish()) {
			NoteUploader uploader = new NoteUploader();
			uploader.init();
			uploader.init();
			setUploader(uploader);

			uploader.start();
		}

	}

	// 获取上传器的一些数据
	private void setUploader(NoteUploader uploader) {

		// Works on clones so the on-screen `blocks` keep their trailing placeholder entry.
		for (BaseBlock block : blocks) {
			BaseBlock tempBlock = (BaseBlock) block.clone();
			int count = tempBlock.getImages().size();
			// A null last entry is dropped only when the list has more than one entry, so a block
			// that is just one null keeps it.
			if (count > 1 && tempBlock.getImages().get(count - 1) == null) {
				tempBlock.getImages().remove(count - 1);
			}
			for (BaseImage baseImage : tempBlock.getImages()) {
				// Only images whose load way is true are queued as photos to upload. Every image
				// made from a picked path in this class sets it to true.
				if (baseImage.getLoadWay()) {
					uploader.addPhoto(baseImage);
				}
			}

			uploader.addBlock(tempBlock);
		}

		// `createNote(true, …)` takes its blocks and cover from the uploader, so `addBlock` must
		// already have run.
		NoteModel note = createNote(true, uploader);
		uploader.setUserId(AppHandler.getInstance().getUserInfo().getUrlId());
		uploader.setUploadNote(note);

		saveNativeNote(note);
	}

	private Boolean checkPublish() {

		// 正式上传前检查
		if ((mHeaderEdtTitle.length() <= 0)
				|| isBlank(mHeaderEdtTitle.getText().toString())) {
			showToast("笔记标题不能为空", Toast.LENGTH_SHORT);
			return false;
		}

		if (blocks.size() == 0) {
			showToast("请添加笔记内容", Toast.LENGTH_SHORT);
			return false;
		}

		// A block passes when it has more than one entry or a non-null first entry. For example,
		// [img, null] passes and [null] fails.
		for (BaseBlock block : blocks) {
			if (block.getImages().size() > 1
					|| block.getImages().get(0) != null)
				continue;

			showToast("部分笔记项没有添加对应的图片", Toast.LENGTH_SHORT);

			return false;
		}

		return true;
	}

	private void saveNativeNote(NoteModel note) {

		// An edited note replaces its stored copy. A new note is stored as a new record.
		if (isEdit) {
			AppHandler.getInstance().updateNativeNote(note);
		} else {
			AppHandler.getInstance().saveNoteModel(note);
		}

		AppHandler.getInstance().enableUpdate(0);
	}

	/**
	 * 从本地的Block预览数据中创建model对象
	 * 
	 * @param isPub
	 * @param uploader
	 * @return
	 */
	private NoteModel createNote(Boolean isPub, NoteUploader uploader) {
		NoteModel tempNote = new NoteModel();
		NoteContent content = new NoteContent();

		// The cover is the first image of the first block. When publishing, those are the cleaned
		// uploader blocks. For a draft, they are the live `blocks`, or the cover is null if there
		// are none.
		if (isPub) {
			content.setBlocks(uploader.getBlocks());
			tempNote.getNote().setCover(
					uploader.getBlocks().get(0).getImages().get(0));
			tempNote.setContent(content);
			tempNote.setNoteState(BaseNote.NOTE_SATE_UPLOADING);
		} else {
			if (blocks.size() > 0) {
				tempNote.getNote().setCover(blocks.get(0).getImages().get(0));
			} else {
				tempNote.getNote().setCover(null);
			}
			content.setBlocks(blocks);
			tempNote.setContent(content);
			tempNote.setNoteState(BaseNote.NOTE_SATE_EDIT);
		}
		tempNote.setTitle(mHeaderEdtTitle.getText().toString());

		// An edited note keeps its original creation time. A new one uses `curDate` in seconds.
		if (isEdit) {
			tempNote.setNoteCreateTime(curNote.getNoteCreateTime());
		} else {
			tempNote.setNoteCreateTime(curDate.getTime() / 1000);
		}

		return tempNote;
	}

	private String getNoteTitle() {
		// Picks index 0 to 3 at random, so the title array needs at least four entries.
		return titleStrs[(int) (Math.random() * 4)];
	}

	private List<BaseBlock> getBlocks(List<String> pathStrs) {
		// Photo times are in milliseconds. `pathStrs` is sorted in place along with them, and
		// `createBlocks` needs both in ascending order.
		long[] fileTimes = new long[pathStrs.size()];
		for (int i = 0; i < pathStrs.size(); i++) {
			fileTimes[i] = getPhotoTime(pathStrs.get(i));
		}

		SortArray(pathStrs, fileTimes);
		return createBlocks(pathStrs, fileTimes);
	}

	/**
	 * the sort function is to sort the keys referenced with the values
	 * 
	 * @param keys
	 * @param values
	 */
	private void SortArray(List<String> keys, long[] values) {
		// Bubble sort that makes the same swaps on `keys`. It only swaps on strictly smaller
		// values, so photos with equal times keep their order. With times [30, 10, 20], the result
		// is [10, 20, 30], and the paths move with their times.
		for (int i = 0; i < values.length; i++) {
			for (int j = 1; j < values.length - i; j++) {
				if (values[j] < values[j - 1]) {
					long tempvalue = values[j];
					values[j] = values[j - 1];
					values[j - 1] = tempvalue;

					String tempkey = keys.get(j);
					keys.set(j, keys.get(j - 1));
					keys.set(j - 1, tempkey);
				}
			}
		}
	}

	/**
	 * create the blocks contain the informations of paths & inner imgs
	 * 
	 * @param paths
	 * @param times
	 * @return
	 */
	private List<BaseBlock> createBlocks(List<String> paths, long[] times) {

		List<BaseBlock> tempBlocks = new ArrayList<BaseBlock>();

		// An empty path list gives an empty block list.
		if (times.length > 0) {
			long indexTime = times[0];
			for (int i = 0; i < times.length; i++) {
				BaseImage newImage = new BaseImage();
				BaseBlock block;

				newImage.setLoadWay(true);
				newImage.setUrl(paths.get(i));

				// Distance is measured from the first photo of the current block, not from the
				// previous photo. Times 0, 5 and 12 minutes give {0, 5} and {12}, and the
				// 12-minute photo opens the next block.
				if (times[i] - indexTime <= detaTime) {
					if (tempBlocks.size() > 0) {
						block = tempBlocks.get(tempBlocks.size() - 1);
					} else {
						block = getBlock(times[i]);
						tempBlocks.add(block);
					}
				} else {
					indexTime = times[i];

					block = getBlock(times[i]);
					tempBlocks.add(block);
				}
				block.getImages().add(newImage);
			}

			return tempBlocks;
		}

		return tempBlocks;
	}

	/**
	 * create a new empty block with the default address, dated at the given
	 * time
	 * 
	 * @param time
	 *            the time in milliseconds
	 * @return the new block
	 */
	private BaseBlock getBlock(long time) {
		BaseBlock block = new BaseBlock();

		block.setLocation(getResources().getString(
				R.string.edit_note_default_address_str));
		// Block dates are stored in seconds, so callers multiply `getDate()` by 1000 to compare
		// with photo times.
		block.setDate(time / 1000);
		block.setImages(new ArrayList<BaseImage>());

		return block;
	}

	/**
	 * put each image into a fitting block, inserting new blocks where needed
	 * 
	 * @param pathStrs
	 */
	private void addImagesToBlocks(List<String> pathStrs) {

		for (String pathStr : pathStrs) {
			BaseBlock block = searchBlock(pathStr);

			// `searchBlock` stores its insert position in the tag. Zero or more means a new block
			// to insert there. A negative value means an existing block that already holds the
			// image.
			int index = Integer.parseInt(block.getTag().toString());
			if (index >= 0) {
				blocks.add(index, block);
			}
		}

		adapter.notifyDataSetChanged();
	}

	/**
	 * fetch approriate block to insert strPath
	 * 
	 * @param pathStr
	 * @return
	 */
	private BaseBlock searchBlock(String pathStr) {

		BaseBlock block = null;
		// Blocks are scanned in order, so this assumes they are sorted by date.
		long time = getPhotoTime(pathStr);

		int curIndex = -1;
		try {
			if (blocks.size() > 0) {
				for (int i = 0; i < blocks.size(); i++) {
					long curTime = blocks.get(i).getDate() * 1000;
					long curDeta = Math.abs(time - curTime);
					// Within 5 minutes of block i, the photo goes to block i or the next block,
					// whichever date is closer. With blocks at 10:00 and 11:00, a photo at 10:03
					// joins the 10:00 block.
					if (curDeta <= detaTime * 0.5) {

						if (i < blocks.size() - 1) {
							long nextDeta = Math.abs(time - blocks.get(i + 1).getDate() * 1000);
							if (curDeta <= nextDeta) {
								block = blocks.get(i);
							} else {
								block = blocks.get(i + 1);
							}
						} else {
							block = blocks.get(i);
						}

						curIndex = -1;
						break;
					} else if (time < curTime) {
						block = getBlock(time);
						curIndex = i;
						break;
					} else {
						// Later than the last block and not close to it, so a new block goes at
						// the end.
						if (i >= blocks.size() - 1) {
							block = getBlock(time);
							curIndex = i + 1;
							break;
						}
					}
				}
			} else {
				block = getBlock(time);
				curIndex = 0;
			}
		} catch (Exception e) {
			curIndex = -2;
		}

		BaseImage newImage = new BaseImage();
		newImage.setLoadWay(true);
		newImage.setUrl(pathStr);
		// In an existing block, the image goes before the last entry so that entry stays last. A
		// new block starts with an empty list, so the image is appended.
		if (curIndex < 0) {
			block.getImages().add(block.getImages().size() - 1, newImage);
		} else {
			block.getImages().add(newImage);
		}
		block.setTag(curIndex);
		return block;
	}

	/**
	 * add some imgs to a single block
	 * 
	 * @param pathStrs
	 */
	private void addImagesToSingleBlock(List<String> pathStrs) {
		// Both fields are set only through `mOnSelectListener`, so nothing happens if no block was
		// chosen.
		if ((curItem == null) || (curOwner == null))
			return;

		@SuppressWarnings("unchecked")
		List<BaseImage> images = (List<BaseImage>) curItem;

		for (String path : pathStrs) {
			BaseImage image = new BaseImage();
			image.setLoadWay(true);
			image.setUrl(path);
			// Inserts before the last entry, so that entry stays at the end of the block's list.
			images.add(images.size() - 1, image);
		}

		((PhotoAddAdapter) curOwner).notifyDataSetChanged();
	}

	/**
	 * check whether text is empty
	 * 
	 * @param text
	 * @return
	 */
	private Boolean isBlank(String text) {
		if (text == null || text.length() <= 0)
			return true;

		// Text that is only whitespace also counts as blank.
		return ((text.trim().length() == 0) ? true : false);
	}

	private long getPhotoTime(String path) {
		long time = -1;

		try {
			ExifInterface exif = new ExifInterface(path);
			// The EXIF date-time is parsed as local time into milliseconds. Read or parse errors
			// leave `time` at -1.
			String timeStr = exif.getAttribute(ExifInterface.TAG_DATETIME);
			if (timeStr != null) {
				Date tempDate = mConverter.parse(timeStr);
				if (tempDate != null)
					time = tempDate.getTime();
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 如果exif获取的时间无效，采用系统自带的获取时间的方式
		if (time <= 0) {
			File tempFile = new File(path);
			time = tempFile.lastModified();
		}

		return time;
	}

	private void showDialog(Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("提示");
		builder.setMessage("是否要登录保存本次编辑？");
		// "Yes" opens login, "No" only closes the dialog, and "Give up" leaves through
		// `onBackPressed`.
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.putExtra("loginTo", 1);
				intent.setClass(EditNoteActivity.this, LoginActivity.class);
				startActivity(intent);
			}
		});
		builder.setNeutralButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setNegativeButton("放弃", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				onBackPressed();
			}
		});
		builder.show();
	}

	private void initPopupDialog() {
		View view = getLayoutInflater().inflate(R.layout.edit_note_dialog_layout, null);
		dialogText = (TextView) view.findViewById(R.id.edit_note_dialog_text);
		btnSure = (Button) view.findViewById(R.id.edit_note_dialog_btn_sure);
		btnCancel = (Button) view.findViewById(R.id.edit_note_dialog_btn_cancel);
		btnClose = (ImageView) view.findViewById(R.id.edit_note_dialog_iv_close);

		// The popup is built once and reused. `touchListener` and `keyListener` let an outside
		// tap, back or menu close it.
		pop = PopupMenu.getFullMenu(view, touchListener, keyListener);

		btnSure.setOnClickListener(mPopupClickListener);
		btnCancel.setOnClickListener(mPopupClickListener);
		btnClose.setOnClickListener(mPopupClickListener);
	}

	private void openDialog(Boolean isSkip) {
		btnSure.setText(R.string.delete_note_dialog_sure_str);
		dialogText.setText(R.string.edit_note_dialog_tip_str);
		btnClose.setVisibility(View.VISIBLE);
		btnSure.setTag(isSkip);
		btnCancel.setTag(isSkip);

		// Works as a toggle: a call while the popup is showing closes it instead of showing it
		// again.
		if (pop.isShowing()) {
			pop.dismiss();
		} else {
			pop.showAtLocation((View) findViewById(R.id.editnote_rlyt_popup),
					Gravity.CENTER, 0, 0);
		}
	}

	private void closeDialog() {
		// The null check covers calls made before `initPopupDialog` has run.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
	}
}
