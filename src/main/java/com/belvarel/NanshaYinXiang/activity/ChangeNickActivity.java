/*
 * Lets the user edit a nickname and returns it to the caller as an activity result. init pre-fills
 * the field from the "userName" extra and attaches two input filters: one rejects typed or pasted
 * text containing emoji-range characters, the other caps the field at 16 characters. Tapping the
 * header's ensure button checks the text. Blank input, or input shorter than 2 or longer than 16
 * characters, shows a toast and the page stays open. A valid name is put under "userName" in the
 * result intent with RESULT_OK, and the activity finishes.
 */
package com.belvarel.NanshaYinXiang.activity;

import android.content.Intent;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.Toast;

import com.belvarel.NanshaYinXiang.R;
import com.belvarel.NanshaYinXiang.base.ActivityBase;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 修改昵称页面
 */
public class ChangeNickActivity extends ActivityBase{
	private EditText mNickEditText; 

	@Override
	protected void init() {
		setContentView(R.layout.activity_change_nick_layout);
		super.init();
		setHeader();
		mNickEditText = (EditText)findViewById(R.id.change_nick_et);
		// The extra is optional; without it the field starts empty.
		String userName= getIntent().getStringExtra("userName");
		if(userName!=null){
			mNickEditText.setText(userName);
		}
		mNickEditText.setFilters(new InputFilter[] { emojiFilter,  
                new InputFilter.LengthFilter(16) });

	}

	private void setHeader(){
		mHeaderTitle.setVisibility(View.VISIBLE);
		mHeaderTitle.setText("更改昵称");
		mHeaderBack.setVisibility(View.VISIBLE);
		mHeaderEnsure.setVisibility(View.VISIBLE);

		mHeaderEnsure.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Whitespace-only text counts as empty, but the length checks below use the
				// untrimmed text, so a space plus one letter passes as 2 characters.
				if(mNickEditText.getText()!=null && !isBlank(mNickEditText.getText().toString())){
					String newName = mNickEditText.getText().toString();
					if(newName.length() > 16){
						showToast("昵称请不要过长", Toast.LENGTH_SHORT);
					}else if(newName.length() <2){
						showToast("昵称至少需要两个字符哦", Toast.LENGTH_SHORT);
					}else{
						Intent intent = new Intent(ChangeNickActivity.this,SettingActivityNew.class);
						intent.putExtra("userName", newName);
				    	setResult(RESULT_OK, intent);
				    	finish();
					}																	
				}else{
					showToast("昵称不能为空", Toast.LENGTH_SHORT);
				}
			}
		});
	}
	
	/**
	 * Returns true for null, empty, or text that trims to nothing.
	 */
	private Boolean isBlank(String str){
		return str==null||str.length()<=0?true:str.trim().length()==0?true:false;
	}
	/**
	 * Returning "" throws away the whole inserted chunk, not just the matching characters. Pasting
	 * two letters followed by a character in U+2600–U+27FF inserts nothing. Returning null keeps
	 * the input unchanged.
	 */
	InputFilter emojiFilter = new InputFilter() {
		Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
		Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
		@Override      
		public CharSequence filter(CharSequence source, int start, int end,      
		      Spanned dest, int dstart, int dend) {      
		Matcher emojiMatcher = emoji.matcher(source);      
		
		if (emojiMatcher.find()) {      
		    return "";      
		}      
		return null;      
		}      
	}; 
}
