/*
 * Drives the share/copy choice list with six fixed rows, each showing the same English text and
 * formatted other-language text but revealing different parts. Positions 0–2 are labelled share
 * and 3–5 copy, and within each group the order is both texts, other text only, then English text
 * only. getItem and getItemId carry no data, so a click handler must act on the row position
 * alone. Styling that is the same for every row is applied once when a row is inflated, while
 * text, visibility and label are set on every bind.
 */
package com.zalnotor.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnotor.utils.Utils;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

/**
 * Adapter for the share/copy options dialog.
 * Displays different combinations of English and Other text
 * with appropriate share/copy actions.
 */
public class ShareCopyAdapter extends BaseAdapter {
    public final DictionaryActivity dictionaryActivity;
    public final String englishText;
    public final LayoutInflater mInflater;
    public final String otherText;

    /**
     * The inflater is taken from the activity so inflated rows use its context and theme.
     */
    public ShareCopyAdapter(DictionaryActivity dictionaryActivity, String englishText, String otherText) {
        this.dictionaryActivity = dictionaryActivity;
        this.englishText = englishText;
        this.otherText = otherText;
        this.mInflater = LayoutInflater.from(dictionaryActivity);
    }

    public int getCount() {
        // Fixed to match the six cases handled in getView; a position outside 0–5 would show the
        // texts without setting visibility or label.
        return 6;  // 6 share/copy options
    }

    public Object getItem(int position) {
        // Rows hold no item object; the position alone tells which option was picked.
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int pos, View vi, ViewGroup parent) {
        try {
            ViewHolder holder;
            if (vi == null) {
                // Inflated without a parent, so the list attaches the returned view itself.
                vi = this.mInflater.inflate(R.layout.share_content, null);
                holder = new ViewHolder();
                holder.tvEng = vi.findViewById(R.id.tv_eng);
                holder.tvSeparator = vi.findViewById(R.id.tv_colon);
                holder.tvOther = vi.findViewById(R.id.tv_other);
                holder.tvOption = vi.findViewById(R.id.tv_option);

                // Apply styling
                holder.tvOther.setTypeface(this.dictionaryActivity.getToTypeface());
                holder.tvOther.setGravity(this.dictionaryActivity.getGravity());

                // Add line spacing for bengali
                if (this.dictionaryActivity.getPackageName().endsWith(".bn")) {
                    // Adds extra spacing of 0.4 times the current text size with a multiplier of
                    // 1, e.g. a 20px size gives 8px between lines.
                    holder.tvOther.setLineSpacing(holder.tvOther.getPaint().getTextSize() * 0.4f, 1f);
                }
                vi.setTag(holder);
            } else {
                holder = (ViewHolder) vi.getTag();
            }

            // Both texts are set on every row even when hidden; only visibility decides what the
            // row shows.
            holder.tvEng.setText(this.englishText);
            holder.tvOther.setText(this.dictionaryActivity.getFormattedString(this.otherText));

            // Each case sets all three visibilities because a recycled row may still have views
            // hidden by another position.
            switch (pos) {
                case 0:  // Share bilingual
                    holder.tvEng.setVisibility(View.VISIBLE);
                    // The separator is visible only in the two rows that show both texts.
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.share));
                    break;
                case 1:  // Share other
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.share));
                    break;
                case 2:  // Share English
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.share));
                    break;
                case 3:  // Copy bilingual
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.VISIBLE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.copy));
                    break;
                case 4:  // Copy other
                    holder.tvEng.setVisibility(View.GONE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.VISIBLE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.copy));
                    break;
                case 5:  // Copy English
                    holder.tvEng.setVisibility(View.VISIBLE);
                    holder.tvSeparator.setVisibility(View.GONE);
                    holder.tvOther.setVisibility(View.GONE);
                    holder.tvOption.setText(this.dictionaryActivity.getString(R.string.copy));
                    break;
            }
        } catch (Exception e) {
            // Errors are shown through Utils.show and the row is still returned.
            Utils.show(e);
        }
        return vi;
    }

    /**
     * ViewHolder pattern for share/copy options.
     */
    public class ViewHolder {
        /**
         * Holds the English text.
         */
        public TextView tvEng;
        /**
         * Holds the share or copy label.
         */
        public TextView tvOption;
        /**
         * Holds the formatted other-language text.
         */
        public TextView tvOther;
        /**
         * Holds the separator drawn between the two texts.
         */
        public TextView tvSeparator;
    }
}
