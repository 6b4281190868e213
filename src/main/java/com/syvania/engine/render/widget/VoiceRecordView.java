/*
 * Shows the voice-recording tip drawable, sized to its content, with FrameLayout layout params for
 * a FrameLayout parent.
 */
package com.syvania.engine.render.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.QL.QLRYHAndroid.R;

/**
 * 录音时显示的提示
 */
public class VoiceRecordView extends ImageView {

	public VoiceRecordView(Context context) {
		super(context);
		setImageResource(R.drawable.voice_record_tip);
		setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}
}
