/*
 * A note entry view that inflates its layout and looks up fields for time, date, location, delete,
 * address, message and a draggable photo grid. The constructor only wires up these views; it sets
 * no text and no listeners.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.adapter.PhotoAddAdapter;

import java.util.ArrayList;
import java.util.List;

public class NoteItemView extends LinearLayout{

	private TextView mTvTime;
	private TextView mTvDate;
	private ImageView mIvLocal;
	private ImageView mIvDelete;
	private EditText mEdtAddress;
	private EditText mEdtMessage;
	private DragGridView mDgvPhotoView;
	private List<Bitmap> viewList;
	private PhotoAddAdapter mAdapter;
	public NoteItemView(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.note_item_view_layout, this);
		mTvTime = (TextView) findViewById(R.id.note_item_time);
		mTvDate = (TextView) findViewById(R.id.note_item_date);
		mIvLocal = (ImageView) findViewById(R.id.note_item_local);
		mIvDelete = (ImageView) findViewById(R.id.note_item_delete);
		mEdtAddress = (EditText) findViewById(R.id.note_item_address);
		mEdtMessage = (EditText) findViewById(R.id.note_item__message);
		mDgvPhotoView = (DragGridView) findViewById(R.id.note_item_photoview);
		
		// The bitmap list starts with one null element before any photo is added. The adapter
		// field is declared but is not set here.
		viewList = new ArrayList<Bitmap>();
		viewList.add(null);
	}

}
