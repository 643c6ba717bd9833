/*
 * One danmu row: a round portrait and a line of comment text, both inflated from a layout and
 * filled from a BaseComment.
 */
package com.belvarel.NanshaYinXiang.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.model.BaseComment;
import com.belvarel.NanshaYinXiang.provider.ImageFetcher;
import com.belvarel.NanshaYinXiang.provider.ImageProvider;

public class DanmuItemView extends LinearLayout{

	private ImageFetcher imageFetcher;
	private CircleImageViewN portraitesImg;   
    private TextView commentTV;
    private BaseComment comment;
    
    public DanmuItemView(Context context) {
        this(context, null);
    }

    public DanmuItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.danmu_item_layout, this);
        portraitesImg = (CircleImageViewN) findViewById(R.id.danmu_portraits_img);
        commentTV = (TextView) findViewById(R.id.danmu_comment_tv);
    } 
    
    /**
     * Loads the portrait from a URL that includes the update time, using the shared image loader
     * and header options, then shows the comment's text.
     */
    public void setData(BaseComment comment){
    	ImageProvider.Loader.displayImage(comment.getUrlWithUpdateTime(), portraitesImg, ImageProvider.HeaderOptions);
    	// The background is cleared after the load call, so the round portrait shows no background
    	// colour behind it.
    	portraitesImg.setBackgroundColor(Color.TRANSPARENT);
    	commentTV.setText(comment.getText());
    }

	public void refreshImg() {
	}
}
