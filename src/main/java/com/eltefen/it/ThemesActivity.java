package com.eltefen.it;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.zalnotor.items.Theme;
import com.zalnotor.utils.ThemeUtils;
import com.zalnotor.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Theme picker, opened by DictionaryActivity.showThemeSettings from the drawer, from Settings and
 * once automatically on the first run (extra IS_AUTOMATIC). Each theme of ThemeUtils.getThemes is
 * shown by its name on its own background colour, and the saved one is marked. A pick stores the
 * theme index under KEY_BACKGROUND_INDEX_20 and sets KEY_BACKGROUND_TYPE back to 0, because a
 * chosen theme replaces a custom background image. DictionaryActivity applies the theme only in
 * onCreate, so a change restarts the app, as Settings does for its other look changes.
 */
public class ThemesActivity extends AppCompatActivity {

	public SharedPreferences sharedPreferences;
	public boolean isAutomatic;
	public ListView listView;
	public ThemeListAdapter themeListAdapter;

	/**
	 * Theme items in the order of ThemeUtils.getThemes, which sorts them by THEME_ORDER.
	 */
	public final List themes = new ArrayList();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_themes);
			sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
			isAutomatic = getIntent().getBooleanExtra("IS_AUTOMATIC", false);

			// The screen itself uses the colours of the theme in force, the same index that
			// DictionaryActivity uses (including the forced dark theme at night).
			int backgroundIndex = ThemeUtils.getBackgroundIndex(this, sharedPreferences);
			int backgroundColor = Utils.getCColor(this, ThemeUtils.getBackgroundResID(backgroundIndex));
			ThemeUtils.setStatusBarColor(this, getWindow(), ThemeUtils.getStatusBarColorResID(backgroundIndex));
			findViewById(R.id.themes_root).setBackgroundColor(backgroundColor);

			TextView titleView = findViewById(R.id.themes_title);
			titleView.setText(isAutomatic ? R.string.choose_a_theme_first_time : R.string.choose_a_theme);
			// The title uses black or white, whichever is readable on the screen's background.
			titleView.setTextColor(getReadableTextColor(backgroundColor));

			// Filled before the adapter is set, so the first layout already has every row.
			themes.addAll(ThemeUtils.getThemes(this));
			themeListAdapter = new ThemeListAdapter(this);
			listView = findViewById(R.id.themes_list);
			listView.setAdapter(themeListAdapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The list has no headers, so the click position indexes themes directly.
					selectTheme((Theme) themes.get(position));
				}
			});
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Picking the saved theme while no custom image is set changes nothing, so the screen only
	 * closes. Otherwise commit() stores the choice before the restart reads it.
	 */
	public final void selectTheme(Theme theme) {
		try {
			// Computed before the write, because afterwards the stored values always match the
			// pick.
			boolean isChanged = !theme.isSelected() || sharedPreferences.getInt("KEY_BACKGROUND_TYPE", 0) != 0;
			sharedPreferences.edit()
					.putInt("KEY_BACKGROUND_INDEX_20", theme.getIndex())
					.putInt("KEY_BACKGROUND_TYPE", 0)
					.commit();
			if (isChanged) {
				Utils.restartApp(this);
			} else {
				finish();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
	}

	/**
	 * Back closes the screen through finish(), so leaving by Back and by a pick are handled alike.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * On the first run DictionaryActivity holds back ads and the version check until this
	 * automatic screen has been shown; the changed KEY_HANDLE_ADS value makes it run handleAds
	 * (DictionaryActivity.onSharedPreferenceChanged). A restart after a pick does not come here:
	 * the new DictionaryActivity starts them in onCreate, as KEY_THEME_POPUP_SHOWN is set by then.
	 */
	@Override
	public void finish() {
		try {
			// sharedPreferences is null when onCreate failed before setting it.
			if (isAutomatic && sharedPreferences != null) {
				// The current time differs from any value stored before, so the preference
				// listener fires every time.
				sharedPreferences.edit().putLong("KEY_HANDLE_ADS", System.currentTimeMillis()).commit();
			}
		} catch (Exception e) {
			Utils.show(e);
		}
		// Outside the try, so the screen closes even when the write fails.
		super.finish();
	}

	/**
	 * Black on light colours and white on dark ones, by the perceived brightness that
	 * ThemeUtils.setStatusBarColor also uses (weights 299/587/114, light above 127).
	 */
	public static int getReadableTextColor(int backgroundColor) {
		// Pure red (255,0,0) gives 76.2, so the text is white. Yellow (255,255,0) gives 225.9, so
		// it is black. Grey 128 gives 128 (black), and grey 127 gives 127 (white).
		float brightness = (Color.red(backgroundColor) * 299.0f + Color.green(backgroundColor) * 587.0f
				+ Color.blue(backgroundColor) * 114.0f) / 1000.0f;
		return brightness > 127.0f ? Color.BLACK : Color.WHITE;
	}

	/**
	 * One row per theme: its name in a readable colour on the theme's background colour, and a
	 * checked radio button on the saved theme.
	 */
	public class ThemeListAdapter extends BaseAdapter {
		public final LayoutInflater mInflater;

		public ThemeListAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return themes.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end returns null instead of throwing.
			return (themes.size() > position) ? themes.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			try {
				ViewHolder holder;
				// Recycled rows reuse their holder. Every field below is set on each call, so a
				// reused row never keeps the previous theme's colour or check.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.theme_list_item, parent, false);
					holder = new ViewHolder();
					holder.nameTextView = (TextView) convertView.findViewById(R.id.theme_name);
					holder.selectedButton = (RadioButton) convertView.findViewById(R.id.theme_selected);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				Theme theme = (Theme) themes.get(position);
				int backgroundColor = Utils.getCColor(ThemesActivity.this, theme.getBackgroundColorRes());
				int textColor = getReadableTextColor(backgroundColor);
				convertView.setBackgroundColor(backgroundColor);
				holder.nameTextView.setText(theme.getName());
				holder.nameTextView.setTextColor(textColor);
				// The radio button is tinted with the text colour so it stays visible on the row's
				// colour.
				holder.selectedButton.setButtonTintList(ColorStateList.valueOf(textColor));
				holder.selectedButton.setChecked(theme.isSelected());
			} catch (Exception e) {
				Utils.show(e);
			}
			return convertView;
		}

		public class ViewHolder {
			public TextView nameTextView;
			public RadioButton selectedButton;
		}
	}
}
