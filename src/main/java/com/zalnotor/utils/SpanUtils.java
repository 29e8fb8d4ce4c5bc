package com.zalnotor.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Turns text in which clickable words are marked as &lt;u&gt;word&lt;/u&gt; (see
 * Utils.getModifiedLinkedString) into text without the tags, where each marked word is a link.
 * Only these two tags are read; all other characters are kept exactly as they are. The work is
 * pure text, so it may run off the main thread.
 */
public abstract class SpanUtils {

    private static final String OPEN_TAG = "<u>";
    private static final String CLOSE_TAG = "</u>";

    /**
     * Receives the text between the tags of the word that was clicked.
     */
    public interface OnClickListener {
        void onClick(String word);
    }

    /**
     * For example {@code "<u>Hi</u>, <u>you</u>."} gives "Hi, you." with "Hi" and "you" as links. A
     * click calls onClickListener with exactly the marked text. The links use the text view's
     * link colour and are underlined only when showUnderline is true. An opening tag without a
     * closing one is kept as plain text. A null input gives an empty text.
     */
    public static CharSequence getSpannableStringBuilder(String text, final OnClickListener onClickListener, final boolean showUnderline) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        try {
            if (text == null) {
                return builder;
            }
            int position = 0;
            while (position < text.length()) {
                // Tags match exactly and case-sensitively, so "<U>" stays plain text.
                int open = text.indexOf(OPEN_TAG, position);
                // The close tag is looked for only after the open tag, so a "</u>" before any
                // "<u>" is copied as text. Nested tags are not paired: "<u>a<u>b</u>" gives one
                // link "a<u>b".
                int close = open < 0 ? -1 : text.indexOf(CLOSE_TAG, open + OPEN_TAG.length());
                if (open < 0 || close < 0) {
                    builder.append(text.substring(position));
                    break;
                }
                builder.append(text.substring(position, open));
                final String word = text.substring(open + OPEN_TAG.length(), close);
                // Taken before the word is appended; for "x<u>ab</u>" the span covers 1 to 3.
                int start = builder.length();
                builder.append(word);
                // An empty pair of tags gives no link, as a span cannot be empty.
                if (!word.isEmpty()) {
                    builder.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (onClickListener != null) {
                                onClickListener.onClick(word);
                            }
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(showUnderline);
                        }
                    }, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // close is at least open + 3, so position always moves forward and the loop ends.
                position = close + CLOSE_TAG.length();
            }
        } catch (Exception e) {
            // On failure the text built so far is returned.
            Utils.show(e);
        }
        return builder;
    }
}
