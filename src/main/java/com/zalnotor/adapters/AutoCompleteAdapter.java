/*
 * Supplies the dropdown rows of an AutoCompleteTextView, building each row as a single-line
 * TextView sized from the activity's English or other-language font size. The constructor derives
 * one row height from that font size and uses it both for every row and to cap the dropdown height
 * so that only whole rows fit. The row count comes from the list handed to the superclass, while
 * each row's text is read from `strings` at the same position, so the two lists must stay
 * index-aligned.
 */
package com.zalnotor.adapters;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.zalnotor.utils.Utils;
import com.eltefen.it.DictionaryActivity;

import java.util.List;

/**
 * Custom ArrayAdapter for AutoCompleteTextView in DictionaryActivity.
 * Provides custom views for dropdown items with appropriate font sizes and styling.
 */
public class AutoCompleteAdapter extends ArrayAdapter {

    /**
     * Fixed for the adapter's life, so every row takes the same styling branch and a recycled row
     * never needs its typeface reset.
     */
    public final boolean isEnglish;
    public final DictionaryActivity dictionaryActivity;
    public final List strings;
    /**
     * Row height in pixels, shared by getView and getDropdownHeight.
     */
    public final int textBoxHeight;
    public int paddingLREng;
    public int paddingLROther;

    /**
     * The fields must be assigned in this order: getContentHeight reads isEnglish and
     * dictionaryActivity, and getDropdownHeight reads textBoxHeight and strings.
     */
    public AutoCompleteAdapter(DictionaryActivity dictionaryActivity, AutoCompleteTextView autoCompleteTextView, int resource, List list, List strings, boolean isEnglish) {
        super(dictionaryActivity, resource, list);
        this.dictionaryActivity = dictionaryActivity;
        this.strings = strings;
        this.isEnglish = isEnglish;
        this.textBoxHeight = getContentHeight();
        autoCompleteTextView.setDropDownHeight(getDropdownHeight(dictionaryActivity.getMaxDrowdownHeight()));

        // Calculate padding based on font size
        this.paddingLREng = (int) (dictionaryActivity.getEnglishFontSize() / 3f);
        // One third of the font size on each side, e.g. a 30px font gives 10px of left and right
        // padding.
        this.paddingLROther = (int) (dictionaryActivity.getOtherFontSize() / 3f);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder holder;
        try {
            // A new row is configured once here; text size, padding and text are reapplied below
            // on every call because a recycled view still holds another position's values.
            if (view == null) {
                TextView tv = new TextView(getContext());
                view = tv;
                holder = new ViewHolder();
                holder.textView = tv;
                holder.textView.setSingleLine(true);
                holder.textView.setGravity(Gravity.CENTER_VERTICAL);
                holder.textView.setMaxHeight(textBoxHeight);
                holder.textView.setMinimumHeight(textBoxHeight);
                holder.textView.setTextColor(dictionaryActivity.getMainTextColor());
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Apply styling based on language type
            if (isEnglish) {
                // The size is given in raw pixels, matching the pixel values used for the row
                // height and padding.
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());
                holder.textView.setPadding(paddingLREng, 0, paddingLREng, 0);
                holder.textView.setText((CharSequence) strings.get(position));
            } else {
                holder.textView.setTypeface(dictionaryActivity.getToTypeface());
                holder.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
                holder.textView.setPadding(paddingLROther, 0, paddingLROther, 0);
                holder.textView.setText(dictionaryActivity.getFormattedString((String) strings.get(position)));
            }
        } catch (Exception e) {
            // Any failure is reported through Utils.show and the view is still returned, so the
            // dropdown keeps drawing.
            Utils.show(e);
        }
        return view;
    }

    public final int getContentHeight() {
        // The height is 2.2 times the font size, truncated, e.g. a 20px font gives 44px.
        return (int) ((isEnglish ? dictionaryActivity.getEnglishFontSize() : dictionaryActivity.getOtherFontSize()) * 2.2f);
    }

    public int getDropdownHeight(int maxHeight) {
        int contentHeight = this.textBoxHeight + 5;
        if (contentHeight * strings.size() > maxHeight) {
            // The row count comes from the height with the 5px margin, so the result stays within
            // maxHeight; e.g. maxHeight 500 and textBoxHeight 44 give 10 rows of 49, that is 490.
            int maxItems = Math.min(maxHeight / contentHeight, strings.size());
            return maxItems * contentHeight;
        }
        // Also reached when `strings` is empty, since 0 never exceeds maxHeight, so short lists
        // size the dropdown to their content.
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * ViewHolder pattern for efficient ListView item rendering.
     */
    public class ViewHolder {
        public TextView textView;
    }
}
