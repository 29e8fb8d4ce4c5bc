/*
 * Feeds an ExpandableListView with word-detail sections: each ListItem becomes a group row titled
 * by its key, and each entry of its getVals() list becomes a child row. A child's first string
 * fills the top text, and its remaining strings are joined into the bottom text. The constructor
 * resolves all theme colours, layouts and tinted backgrounds once from the DictionaryActivity, and
 * the view methods reuse them for every row. When setAdParentView has been given a view, every
 * group position shifts by one: group 0 shows that view and group n maps to listItems entry n-1.
 * Link taps in child text are forwarded to the WDViewController.
 */
package com.zalnotor.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnotor.items.ListItem;
import com.zalnotor.utils.ImageUtils;
import com.zalnotor.utils.SpanUtils;
import com.zalnotor.utils.Utils;
import com.zalnotor.viewcontroller.WDViewController;
import com.eltefen.it.DictionaryActivity;
import com.eltefen.it.R;

import java.util.List;

@SuppressWarnings({ "unused" })
public class WDELAdapter extends BaseExpandableListAdapter {
	// Cached lookups for one inflated child row, stored as the row's tag so a recycled view skips
	// findViewById.
	public static class ChildViewHolder {
		public TextView topTextView, bottomTextView;
		public View marginBView, mainChildInnerView, viewSpacingTop;
	}
	// Same role for group rows; the inner view carries the open or closed background and the
	// indicator shows the expand or shrink icon.
	public static class GroupViewHolder {
		public View marginBView, divider;
		public TextView titleTextView;
		public ImageView indicatorView;
		public View mainGroupInnerView;
	}
	public final int colorNormal, colorPressed, backgroundIndex;
	// Resolved once in the constructor: listItemBgColorB tints child backgrounds and
	// listItemBgColorT tints group backgrounds. dividerRes is a colour resource id, not a colour,
	// because it goes to setBackgroundResource; the two content ids choose compact or regular
	// layouts.
	public int listItemBgColorT, listItemBgColorB, colorGroupText, colorChildText,
	dividerRes, groupChildContentID, groupContentID;
	public boolean isDividerVisible;
	// Prebuilt template drawables: ech and ecf are child backgrounds for the last and the other
	// children, egh and egf are group backgrounds for open and closed groups, and expand and
	// shrink are the indicator icons.
	public Drawable ecf, ech, egf, egh, expand, shrink;
	// Observers register here instead of in the base class, so the overridden notify and register
	// methods must all use this same observable.
	public final DataSetObservable dataSetObservable = new DataSetObservable();
	public final List listItems;
	public final DictionaryActivity dictionaryActivity;
	public final LayoutInflater mInflater;
	// Null means no ad row; any non-null view adds one extra group at position 0.
	public View adParentView;
	public final WDViewController wordDetailsViewController;
	public WDELAdapter(DictionaryActivity dictionaryActivity, List listItems,
			WDViewController wdViewController) {
		this.dictionaryActivity = dictionaryActivity;
		this.wordDetailsViewController = wdViewController;
		this.listItems = listItems;
		backgroundIndex = dictionaryActivity.getBackgroundIndex();

		mInflater = LayoutInflater.from(dictionaryActivity);

		colorNormal = dictionaryActivity.getColorButtonImageNormal();
		colorPressed = dictionaryActivity.getColorButtonImagePressed();
		groupChildContentID = dictionaryActivity.isCompact() ? R.layout.
				group_child_content_modern_c : R.layout.group_child_content_modern;
		groupContentID = dictionaryActivity.isCompact() ? R.layout.
				group_content_modern_c : R.layout.group_content_modern;
		// A failure while resolving resources is only reported, leaving the remaining fields at
		// their defaults (null drawables, zero colours).
		try {
			shrink = ImageUtils.getStateListDrawableColor(dictionaryActivity, 
					R.drawable.circle_remove, colorNormal, colorPressed);
			expand = ImageUtils.getStateListDrawableColor(dictionaryActivity, 
					R.drawable.circle_add, colorNormal, colorPressed);
			// These hold colour resource ids until the chain picks a theme, and are turned into
			// colours after it.
			int childTextColor = 0, groupTextColor = 0;
			// Indices 18 to 29 use one text colour for groups and children, and 14 to 17 give
			// groups their own text colour. Any other index falls back to the dark1 list colour
			// with the default divider colour.
			if (backgroundIndex == 18) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark1_list);
				dividerRes = R.color.dark1_list_divider_color;
				childTextColor = groupTextColor = R.color.dark1_exp_list_text_color;
			} else if (backgroundIndex == 19) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light1_list);
				dividerRes = R.color.light1_list_divider_color;
				childTextColor = groupTextColor = R.color.light1_exp_list_text_color;
			} else if (backgroundIndex == 20) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark2_list);
				dividerRes = R.color.dark2_list_divider_color;
				childTextColor = groupTextColor = R.color.dark2_exp_list_text_color;
			} else if (backgroundIndex == 21) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light2_list);
				dividerRes = R.color.light2_list_divider_color;
				childTextColor = groupTextColor = R.color.light2_exp_list_text_color;
			} else if (backgroundIndex == 22) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark3_list);
				dividerRes = R.color.dark3_list_divider_color;
				childTextColor = groupTextColor = R.color.dark3_exp_list_text_color;
			} else if (backgroundIndex == 23) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light3_list);
				dividerRes = R.color.light3_list_divider_color;
				childTextColor = groupTextColor = R.color.light3_exp_list_text_color;
			} else if (backgroundIndex == 24) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light4_list);
				dividerRes = R.color.light4_list_divider_color;
				childTextColor = groupTextColor = R.color.light4_exp_list_text_color;
			} else if (backgroundIndex == 25) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light5_list);
				dividerRes = R.color.light5_list_divider_color;
				childTextColor = groupTextColor = R.color.light5_exp_list_text_color;
			} else if (backgroundIndex == 26) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light6_list);
				dividerRes = R.color.light6_list_divider_color;
				childTextColor = groupTextColor = R.color.light6_exp_list_text_color;
			} else if (backgroundIndex == 27) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light7_list);
				dividerRes = R.color.light7_list_divider_color;
				childTextColor = groupTextColor = R.color.light7_exp_list_text_color;
			} else if (backgroundIndex == 28) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light8_list);
				dividerRes = R.color.light8_list_divider_color;
				childTextColor = groupTextColor = R.color.light8_exp_list_text_color;
			} else if (backgroundIndex == 29) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.light9_list);
				dividerRes = R.color.light9_list_divider_color;
				childTextColor = groupTextColor = R.color.light9_exp_list_text_color;
			}
			else if (backgroundIndex == 14) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dp1_list);
				dividerRes = R.color.dp1_list_divider_color;
				childTextColor = R.color.dp1_exp_list_text_color;
				groupTextColor = R.color.dp1_exp_list_g_text_color;
			} else if (backgroundIndex == 16) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dp2_list);
				dividerRes = R.color.dp2_list_divider_color;
				childTextColor = R.color.dp2_exp_list_text_color;
				groupTextColor = R.color.dp2_exp_list_g_text_color;
			} else if (backgroundIndex == 15) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.lp1_list);
				dividerRes = R.color.lp1_list_divider_color;
				childTextColor = R.color.lp1_exp_list_text_color;
				groupTextColor = R.color.lp1_exp_list_g_text_color;
			} else if (backgroundIndex == 17) {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.lp2_list);
				dividerRes = R.color.lp2_list_divider_color;
				childTextColor = R.color.lp2_exp_list_text_color;
				groupTextColor = R.color.lp2_exp_list_g_text_color;
			} else {
				listItemBgColorB = Utils.getCColor(dictionaryActivity, R.color.dark1_list);
				dividerRes = R.color.default_list_divider_color;
				childTextColor = groupTextColor = R.color.dark1_exp_list_text_color;
			}

			colorChildText = Utils.getCColor(dictionaryActivity, childTextColor);
			colorGroupText = Utils.getCColor(dictionaryActivity, groupTextColor);

			// Only themes 14 to 17 give groups a separate top colour and hide the divider. Every
			// other theme tints groups and children alike, so listItemBgColorT equals
			// listItemBgColorB.
			if (backgroundIndex == 14) {
				isDividerVisible = false;
				listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.dp1_list_top_normal_color);
			} else if (backgroundIndex == 16) {
				isDividerVisible = false;
				listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.dp2_list_top_normal_color);
			} else if (backgroundIndex == 15) {
				isDividerVisible = false;
				listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.lp1_list_top_normal_color);
			} else if (backgroundIndex == 17) {
				isDividerVisible = false;
				listItemBgColorT = Utils.getCColor(dictionaryActivity, R.color.lp2_list_top_normal_color);
			} else {
				isDividerVisible = true;
				listItemBgColorT = listItemBgColorB;
			}

			// Compact mode swaps each background for its _c variant, matching the compact layouts
			// chosen above.
			int resIDBS_ech = dictionaryActivity.isCompact() ? R.drawable.background_ech_c : R.drawable.background_ech;
			int resIDBS_ecf = dictionaryActivity.isCompact() ? R.drawable.background_ecf_c : R.drawable.background_ecf;
			int resIDBS_egh = dictionaryActivity.isCompact() ? R.drawable.background_egh_c : R.drawable.background_egh;
			int resIDBS_egf = dictionaryActivity.isCompact() ? R.drawable.background_egf_c : R.drawable.background_egf;

			// Child backgrounds take the bottom colour and group backgrounds the top colour, so in
			// themes 14 to 17 headers and their children differ in shade.
			ech = ImageUtils.getTintDrawableColor(dictionaryActivity, 
					resIDBS_ech, listItemBgColorB);

			ecf = ImageUtils.getTintDrawableColor(dictionaryActivity, 
					resIDBS_ecf, listItemBgColorB);

			egh = ImageUtils.getTintDrawableColor(dictionaryActivity, 
					resIDBS_egh, listItemBgColorT);

			egf = ImageUtils.getTintDrawableColor(dictionaryActivity, 
					resIDBS_egf, listItemBgColorT);
		} catch (Exception e) {
			Utils.show(e);
		}

	}

	// Adding or removing the ad changes getGroupCount and every position mapping, so the list is
	// told to rebuild at once.
	public void setAdParentView(View adParentView) {
		this.adParentView = adParentView;
		notifyDataSetChanged();
	}

	// Ids equal positions, so they stay stable only while the list and the ad state are unchanged;
	// such changes have to be announced through notifyDataSetChanged.
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	// With an ad shown, group 1 reads listItems[0], while group 0, the ad, maps to -1 and yields
	// null. Out-of-range indexes throw inside the try, are reported, and also give null.
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object object = null;
		try {
			if(isAdInListVisible()) groupPosition -= 1;
			if(groupPosition != -1)
				object = ((ListItem)listItems.get(groupPosition)).getVals().get(childPosition);
		}catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
		return object;
	}

	// Uses the same shift as getChild, so the ad group always reports zero children.
	@Override
	public int getChildrenCount(int groupPosition) {
		int childrenCount = 0;
		try {
			if(isAdInListVisible()) groupPosition -= 1;
			if(groupPosition != -1)
				childrenCount = ((ListItem)listItems.get(groupPosition)).getVals().size();
		}catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
		return childrenCount;
	}

	// Returns null for a null view or one tagged with something else, which tells getChildView to
	// inflate a fresh row.
	public final ChildViewHolder getChildViewHolder(View childView) {
		ChildViewHolder childViewHolder = null;
		try {
			if(childView != null) {
				Object holderObj = childView.getTag();
				if(holderObj instanceof ChildViewHolder) {
					childViewHolder = (ChildViewHolder) holderObj;
				}
			}
		} catch(Exception e) {
			Utils.show(e);
		}
		return childViewHolder;
	}

	// Each child value is a List of strings: index 0 is the top line and may be null to hide it,
	// and indexes 1 and up form the bottom text.
	@SuppressWarnings("unchecked")
	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View childView, ViewGroup parent) {
		try{
			ChildViewHolder childViewHolder = getChildViewHolder(childView);
			if (childViewHolder == null) {
				// Typeface, gravity, colours and movement method are set only on a newly inflated
				// row because they do not change between binds; the tag stores the holder for
				// reuse.
				childView = mInflater.inflate(groupChildContentID, null);
				childViewHolder = new ChildViewHolder();
				childViewHolder.mainChildInnerView = childView.findViewById(R.id.main_inner_view);
				childViewHolder.marginBView = childView.findViewById(R.id.margin_b_view);
				childViewHolder.topTextView = childView.findViewById(R.id.top_view);
				childViewHolder.bottomTextView = childView.findViewById(R.id.bottom_view);
				childViewHolder.viewSpacingTop = childView.findViewById(R.id.view_spacing_top);

				childViewHolder.topTextView.setTypeface(this.dictionaryActivity.getToTypeface());
				childViewHolder.topTextView.setGravity(dictionaryActivity.getGravity());
				childViewHolder.topTextView.setLinkTextColor(colorChildText);
				childViewHolder.bottomTextView.setLinkTextColor(colorChildText);
				// When underlines are off, the pressed-link highlight is also made transparent so
				// a tap leaves no visible mark.
				if(!dictionaryActivity.isUnderlineVisible()) {
					childViewHolder.bottomTextView.setHighlightColor(Color.TRANSPARENT);
					childViewHolder.topTextView.setHighlightColor(Color.TRANSPARENT);
				}
				childViewHolder.topTextView.setTextColor(colorChildText);
				childViewHolder.bottomTextView.setTextColor(colorChildText);
				// LinkMovementMethod makes the clickable spans built by SpanUtils respond to taps.
				childViewHolder.topTextView.setMovementMethod(LinkMovementMethod.getInstance());
				childViewHolder.bottomTextView.setMovementMethod(LinkMovementMethod.getInstance());
				childView.setTag(childViewHolder);
			}

			final List<String> val = (List<String>) getChild(groupPosition, childPosition);

			// Font sizes are applied on every bind, not only at inflate, so a recycled row picks
			// up the current sizes. The top line uses the other-language size and the bottom line
			// uses the English size.
			childViewHolder.topTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getOtherFontSize());
			childViewHolder.bottomTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize());

			if(val.get(0) == null)
				childViewHolder.topTextView.setVisibility(View.GONE);
			else {
				// The listener passes false for taps on the top line and true for taps on the
				// bottom line, letting the controller tell the two apart.
				if(dictionaryActivity.isEnableLinks()) {
					final String linkedString = Utils.getModifiedLinkedString(val.get(0));
					childViewHolder.topTextView.setText(SpanUtils.getSpannableStringBuilder(linkedString,
							new SpanUtils.OnClickListener() {
						@Override
						public void onClick(String url) {
							wordDetailsViewController.textLinkClicked(url, false);
						}
					}, dictionaryActivity.isUnderlineVisible()));
				} else {
					childViewHolder.topTextView.setText(dictionaryActivity.getFormattedString(val.get(0)));
				}
				childViewHolder.topTextView.setVisibility(View.VISIBLE);
			}
			// The first child drops the top spacer entirely; later children keep it invisible so
			// it still takes space between rows.
			childViewHolder.viewSpacingTop.setVisibility((childPosition == 0) ? View.GONE : View.INVISIBLE);

			if(val.size() > 1) {
				String linkedString = null;
				// The group key picks the join style: EXAMPLE and DEFINITION entries are listed as
				// separate sentences, and every other key is treated as a list of words.
				final String key = (String) getGroup(groupPosition);
				if("EXAMPLE".equals(key)
						|| "DEFINITION".equals(key)) {
					if(dictionaryActivity.isEnableLinks()) {
						for(int i = 1; i < val.size(); i++) {
							linkedString = (linkedString == null) ? (((val.size() == 2) ? "" : " \u25c6") + Utils.getModifiedLinkedString(val.get(i)))
									: (linkedString + " \u25c6" + Utils.getModifiedLinkedString(val.get(i)));
						}

						childViewHolder.bottomTextView.setText(SpanUtils.getSpannableStringBuilder(linkedString,
								new SpanUtils.OnClickListener() {
							@Override
							public void onClick(String url) {
								wordDetailsViewController.textLinkClicked(url, true);
							}
						}, dictionaryActivity.isUnderlineVisible()));
					} else {
						// Without links, entries are simply joined with newlines, so [t, a, b]
						// shows "a" and "b" on two lines.
						for(int i = 1; i < val.size(); i++) {
							linkedString = (linkedString == null) ? val.get(i) : (linkedString + "\n" + val.get(i));
						}

						childViewHolder.bottomTextView.setText(linkedString);
					}
				} else {
					if(dictionaryActivity.isEnableLinks()) {
						for(int i = 1; i < val.size(); i++) {
							// Each word is capitalised by initCap and wrapped in u tags before
							// span parsing; for example, [t, cat, dog] gives "<u>Cat</u>,
							// <u>Dog</u>".
							linkedString = (linkedString == null) ? "<u>" + Utils.initCap(val.get(i)) + "</u>" : (linkedString + ", <u>" + Utils.initCap(val.get(i)) + "</u>");
						}

						childViewHolder.bottomTextView.setText(SpanUtils.getSpannableStringBuilder(linkedString,
								new SpanUtils.OnClickListener() {
							@Override
							public void onClick(String url) {
								wordDetailsViewController.textLinkClicked(url, true);
							}
						}, dictionaryActivity.isUnderlineVisible()));
					} else {
						for(int i = 1; i < val.size(); i++) {
							// Plain mode builds the same comma list without tags, e.g. "Cat, Dog".
							linkedString = (linkedString == null) ? Utils.initCap(val.get(i)) : (linkedString + ", " + Utils.initCap(val.get(i)));
						}

						childViewHolder.bottomTextView.setText(linkedString);
					}
				}

				childViewHolder.bottomTextView.setVisibility(View.VISIBLE);
			} else {
				childViewHolder.bottomTextView.setVisibility(View.GONE);
			}

			// Each view gets its own Drawable from the template's constant state, so one drawable
			// object is not attached to several rows. The last child uses the closing background
			// and keeps an invisible bottom margin before the next group; other children drop the
			// margin.
			if(isLastChild) {
				childViewHolder.mainChildInnerView.setBackground(ech.getConstantState().newDrawable());
			} else {
				childViewHolder.mainChildInnerView.setBackground(ecf.getConstantState().newDrawable());
			}
			childViewHolder.marginBView.setVisibility(isLastChild ? View.INVISIBLE : View.GONE);
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}

		return childView;
	}

	@Override
	public Object getGroup(int groupPosition) {
		String group = "";
		try{
			// Same shift as getChild, but the ad group and out-of-range positions give an empty
			// string rather than null.
			if(isAdInListVisible()) groupPosition -= 1;
			if(listItems != null && listItems.size() > groupPosition && groupPosition != -1)
				group = ((ListItem)listItems.get(groupPosition)).getKey();
		}catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
		return group;
	}

	public final boolean isAdInListVisible() {
		return adParentView != null;
	}

	@Override
	public int getGroupCount() {
		return isAdInListVisible() ? listItems.size() + 1: listItems.size();
	}

	public final GroupViewHolder getGroupViewHolder(View groupView) {
		GroupViewHolder groupViewHolder = null;
		try {
			if(groupView != null) {
				Object holderObj = groupView.getTag();
				if(holderObj instanceof GroupViewHolder) {
					groupViewHolder = (GroupViewHolder) holderObj;
				}
			}
		} catch(Exception e) {
			Utils.show(e);
		}
		return groupViewHolder;
	}

	@Override
	public View getGroupView(int groupPosition, final boolean isExpanded,
			View groupView, ViewGroup parent) {
		try{
			// gPosition is the listItems index, while groupPosition stays the list's own position,
			// which is what expandGroup below needs.
			final int gPosition = isAdInListVisible() ? (groupPosition - 1) : groupPosition;
			// the first group row holds the ad when one is shown
			if(gPosition == -1) {
				return adParentView;
			}
			GroupViewHolder groupViewHolder = getGroupViewHolder(groupView);
			if (groupViewHolder == null) {
				groupView = mInflater.inflate(groupContentID, null);
				groupViewHolder = new GroupViewHolder();
				groupViewHolder.mainGroupInnerView = groupView.findViewById(R.id.main_group_inner_view);
				groupViewHolder.titleTextView = groupView.findViewById(R.id.title_text_view);
				groupViewHolder.indicatorView = groupView.findViewById(R.id.indicator_view);
				groupViewHolder.marginBView = groupView.findViewById(R.id.margin_b_view);
				groupViewHolder.divider = groupView.findViewById(R.id.divider);
				groupViewHolder.titleTextView.setTextColor(colorGroupText);
				groupView.setTag(groupViewHolder);
			}
			// An item still marked first-time is drawn as if expanded, matching the expandGroup
			// call below.
			final ListItem li = (ListItem)listItems.get(gPosition);
			boolean hasBottomMargin;
			if((li.isFirstTime() || isExpanded)) {
				groupViewHolder.mainGroupInnerView.setBackground(egh.getConstantState().newDrawable());
				hasBottomMargin = false;
			} else {
				groupViewHolder.mainGroupInnerView.setBackground(egf.getConstantState().newDrawable());
				hasBottomMargin = true;
			}
			groupViewHolder.divider.setBackgroundResource(dividerRes);
			// The divider appears only for open groups, and only in themes where isDividerVisible
			// is true.
			groupViewHolder.divider.setVisibility((isDividerVisible && (li.isFirstTime() || isExpanded)) ? View.VISIBLE : View.GONE);
			// A collapsed group keeps an invisible bottom margin to space it from the next group;
			// an open group drops it so its children sit directly below.
			groupViewHolder.marginBView.setVisibility(hasBottomMargin ? View.INVISIBLE : View.GONE);
			// The first time an item is drawn it is expanded automatically and the flag is
			// cleared, so this happens once per ListItem and later collapses by the user stay in
			// effect. The cast requires the parent to be the ExpandableListView.
			if(li.isFirstTime()) {
				li.setFirstTime(false);
				if(!isExpanded)
					((ExpandableListView) parent).expandGroup(groupPosition);
				groupViewHolder.indicatorView.setBackground(shrink.getConstantState().newDrawable());
			} else {
				groupViewHolder.indicatorView.setBackground((isExpanded) ? shrink.getConstantState().newDrawable() : expand.getConstantState().newDrawable());
			}
			groupViewHolder.titleTextView.setText(Utils.initCap(li.getKey()));
			// Titles are 80 percent of the English font size; for example, 40 px becomes 32 px.
			groupViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dictionaryActivity.getEnglishFontSize() * 0.8f);
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
		return groupView;
	}

	// notify, register and unregister all go through this one observable, so observers added by
	// the list receive the changes this adapter announces.
	public DataSetObservable getDataSetObservable() {
		return dataSetObservable;
	}

	@Override
	public void notifyDataSetChanged() {
		try {
			getDataSetObservable().notifyChanged();
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
	}

	@Override
	public void notifyDataSetInvalidated() {
		try {
			getDataSetObservable().notifyInvalidated();
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		try {
			getDataSetObservable().registerObserver(observer);
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		try {
			getDataSetObservable().unregisterObserver(observer);
		} catch(Exception e) {
			Utils.show(Utils.getException(e));
		}
	}
}
