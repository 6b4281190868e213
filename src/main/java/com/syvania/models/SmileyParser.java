package com.syvania.models;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;

import com.QL.QLRYHAndroid.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {
	
	private Context context;
    private HashMap<String, Integer> smileyMap;
    private Pattern pattern;
    public static final int [] DEFAULT_SMILEY_RES_IDS = Smileys.sIconIds;
    private String [] smileyTexts;
    private static SmileyParser instance;
    
    /**
     * Null until init has run.
     */
    public static SmileyParser getInstance() {
    	return instance;
    }
    
    /**
     * The static instance keeps this context for as long as it lives. It is used to build every
     * ImageSpan.
     */
    public static void init(Context context) {
    	instance = new SmileyParser(context);
    }
    
    private SmileyParser(Context context) {
        this.context = context;
        smileyTexts = context.getResources().getStringArray(R.array.default_smiley_name);
        smileyMap = buildSmileyToRes();
        pattern = buildPattern();
    }
    
    private HashMap<String, Integer> buildSmileyToRes() {
        // Texts and icons are paired by position, so both arrays must keep the same order and
        // length.
        if (DEFAULT_SMILEY_RES_IDS.length != smileyTexts.length) {
            // Throw precondition violation exception
            throw new IllegalStateException("Smiley resource ID/text mismatch");
        }

        HashMap<String, Integer> smileyToRes = new HashMap<String, Integer>(smileyTexts.length);
        for (int i = 0; i < smileyTexts.length; i++) {
            // A duplicated text keeps the icon of its last position.
            smileyToRes.put(smileyTexts[i], DEFAULT_SMILEY_RES_IDS[i]);
        }

        return smileyToRes;
    }
    
    private Pattern buildPattern() {
        // Build a regex that looks like (:-)|:-(|...), but escaping the smilies
        // properly so they will be interpreted literally by the regex matcher.
        StringBuilder patternString = new StringBuilder(smileyTexts.length * 3);
        patternString.append('(');
        // Alternatives are tried in array order. A text that is a prefix of a later one therefore
        // wins at the same start position.
        for (String s : smileyTexts) {
            patternString.append(Pattern.quote(s));
            patternString.append('|');
        }
        // Replace the extra '|' with a ')'
        patternString.replace(patternString.length() - 1, patternString.length(), ")");

        return Pattern.compile(patternString.toString());
    }
    
    /**
     * Adds ImageSpans to a CharSequence that replace textual emoticons such
     * as :-) with a graphical version.
     * 
     * @param text A CharSequence possibly containing emoticons
     * @return A CharSequence annotated with ImageSpans covering any recognized emoticons.
     */
    public CharSequence addSmileySpans(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            // Every match is one of the map keys, because the pattern is built from the same
            // texts.
            int resId = smileyMap.get(matcher.group());
            // Exclusive bounds keep characters typed next to a smiley out of its span. The text
            // itself is kept, and the image only overlays it.
            builder.setSpan(new ImageSpan(context, resId),
                    matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    /**
     * Adds ImageSpans to a CharSequence that replace textual emoticons
     * with a graphical version.
     *
     * @param text A CharSequence possibly containing emoticons
     * @return A CharSequence annotated with ImageSpans covering any recognized emoticons.
     */
    public CharSequence addSmileySpansx(CharSequence text) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);

        Matcher matcher = pattern.matcher(text);
        while (matcher.find()) {
            int resId = smileyMap.get(matcher.group());
            builder.setSpan(new ImageSpan(context, resId),
                    matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }
    
    /**
     * The index is not range-checked. Null comes back only for an empty name array.
     */
    public String getSmileyKey(int index) {
		if (smileyTexts != null && smileyTexts.length > 0) {
			return smileyTexts[index];
		}
    	return null;
    }
}
