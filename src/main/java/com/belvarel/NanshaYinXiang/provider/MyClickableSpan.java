/*
 * A span for clickable text that draws in a fixed color without an underline. When tapped, it
 * opens BrowseActivity and passes the attached note as the "note" extra. If the data given is not
 * a BaseNote, a click does nothing.
 */
package com.belvarel.NanshaYinXiang.provider;

import android.app.Activity;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.belvarel.NanshaYinXiang.activity.BrowseActivity;
import com.belvarel.NanshaYinXiang.model.BaseNote;

/**自定义点击事件
 *
 */
public class MyClickableSpan extends ClickableSpan{

	private int textColor;
	private Activity activityFrom;
	private BaseNote noteInfo = null;
	
	public MyClickableSpan(Activity activity, int color, Object data){
		activityFrom = activity;
		textColor = color;
		if(data!=null && data instanceof BaseNote)
			noteInfo = (BaseNote)data;
	}
	
	@Override
	public void onClick(View widget) {
    	if(noteInfo!=null){
			Intent intentNote = new Intent(activityFrom, BrowseActivity.class);
			intentNote.putExtra("note", noteInfo);
			activityFrom.startActivity(intentNote);
    	}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super applies the default link color and underline; the two calls after it override
		// both.
		super.updateDrawState(ds);
		ds.setUnderlineText(false);
		ds.setColor(textColor);
	}

}
