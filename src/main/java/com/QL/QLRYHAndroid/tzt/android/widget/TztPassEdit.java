/*
 * An EditText that shows only mask characters while keeping the typed characters in realText,
 * which getTag returns under the tztpasstag key. setText rebuilds the visible text as one mask per
 * input character and works out from the incoming text whether characters were added or one was
 * removed. clearRealText resets the stored value.
 */
package com.QL.QLRYHAndroid.tzt.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.TextView;

import com.QL.QLRYHAndroid.tzt.android.common.AppConfig;

public class TztPassEdit extends EditText {

	// character shown in place of each typed character
	private String maskText = this.getResources().getString(
			AppConfig.getStringId(this.getContext(), "tztpasssign"));

	private String realText = "";

	public TztPassEdit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public TztPassEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TztPassEdit(Context context) {
		super(context);
	}

	@Override
	public Object getTag(int key) {
		// The key is compared with a string resource id resolved by name. realText is returned
		// first, then the displayed text when realText is empty.
		if (key == AppConfig.getStringId(this.getContext(), "tztpasstag")) {
			if (this.realText.length() > 0) {
				return this.realText;
			} else {
				if (super.getText().toString().length() > 0) {
					return super.getText().toString();
				}

				return this.realText;
			}
		}

		return super.getTag(key);
	}

	public void clearRealText() {
		this.realText = "";
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		// TextView's constructor can call setText before this class's field initializers run, so
		// maskText may still be null here.
		if (maskText == null) {
			maskText = this.getResources().getString(
					AppConfig.getStringId(this.getContext(), "tztpasssign"));
		}
		String MaskStr = "";
		int Index = -1;
		for (int i = 0; i < text.length(); i++) {
			MaskStr += maskText;

			// Index is the first character that differs from the mask's first character, taken as
			// newly typed text. With mask "*", the input "**ab" gives Index 2 and appends "ab" to
			// realText.
			if (Index == -1 && text.charAt(i) != maskText.charAt(0)) {
				Index = i;
			}
		}

		super.setText(MaskStr, type);

		if (Index != -1) {
			this.realText += text.subSequence(Index, text.length()).toString();
		} else {
			// An all-mask input becomes the stored value when nothing is stored yet. Otherwise it
			// counts as a deletion and drops the last stored character.
			if (this.realText == null || this.realText.length() == 0) {
				this.realText = text.toString();
			} else {
				if (this.realText != null && this.realText.length() > 0) {
					this.realText = this.realText.substring(0,
							this.realText.length() - 1);
				}
			}
		}
	}
}
