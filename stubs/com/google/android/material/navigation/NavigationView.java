/*
 * Stand-in for com.google.android.material.navigation.NavigationView
 * (com.google.android.material:material): the drawer's menu as a real view. It is a FrameLayout
 * holding a ScrollView with the header (inflated from app:headerLayout) above one row per visible
 * menu item (the menu inflated from app:menu with MenuInflater). A row shows the item's icon and
 * title; the checked item's row is in the checked state (highlighted by the item background). A
 * sub-menu shows as a section: a divider, its title and its visible items. A click on a row runs the
 * item's own click listener, else the OnNavigationItemSelectedListener, and checks the item when that
 * returns true and the item is checkable. Rows are rebuilt whenever the menu changes.
 */
package com.google.android.material.navigation;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Builds the drawer from plain views. The constructor inflates the header, then the menu with
 * refreshes held off by inflatingMenu, and then draws the rows once. After that, every menu change
 * and every item color or background setter rebuilds all rows from the menu tree. Row clicks,
 * shortcuts and identifier actions all end in selectItem.
 */
public class NavigationView extends FrameLayout {
    private static final String RES_AUTO = "http://schemas.android.com/apk/res-auto";

    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final NavigationMenu menu;
    private final LinearLayout headerLayout;
    private final LinearLayout itemLayout;
    private OnNavigationItemSelectedListener listener;
    private ColorStateList itemTextColor;
    private ColorStateList itemIconTintList;
    private Drawable itemBackground;
    private boolean inflatingMenu;

    public NavigationView(Context context) {
        this(context, null);
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        menu = new NavigationMenu(context, new NavigationMenu.Callback() {
            @Override
            public void onMenuChanged() {
                if (!inflatingMenu) {
                    refreshItems();
                }
            }

            @Override
            public boolean onItemSelected(NavigationMenuItem item) {
                return selectItem(item);
            }
        });
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
            try {
                setBackgroundColor(a.getColor(0, 0xFFFFFFFF));
            } finally {
                a.recycle();
            }
        }
        ScrollView scrollView = new ScrollView(context);
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout = new LinearLayout(context);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        itemLayout.setPadding(0, dp(8), 0, dp(8));
        column.addView(headerLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        column.addView(itemLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        scrollView.addView(column, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(scrollView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // Only app:headerLayout and app:menu are read from XML. Attributes such as
        // app:itemTextColor, app:itemIconTint and app:itemBackground are ignored here and can be
        // set only through the setters, unlike the library view, which reads them.
        int headerRes = getAppResourceAttribute(attrs, "headerLayout");
        if (headerRes != 0) {
            LayoutInflater.from(context).inflate(headerRes, headerLayout, true);
        }
        int menuRes = getAppResourceAttribute(attrs, "menu");
        if (menuRes != 0) {
            inflatingMenu = true;
            try {
                new MenuInflater(context).inflate(menuRes, menu);
            } finally {
                inflatingMenu = false;
            }
        }
        refreshItems();
    }

    /** The resource id given in XML as app:name (res-auto namespace), or 0. */
    private static int getAppResourceAttribute(AttributeSet attrs, String name) {
        return attrs == null ? 0 : attrs.getAttributeResourceValue(RES_AUTO, name, 0);
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    public Menu getMenu() {
        return menu;
    }

    public View getHeaderView(int index) {
        return headerLayout.getChildAt(index);
    }

    public void setItemTextColor(ColorStateList textColor) {
        this.itemTextColor = textColor;
        refreshItems();
    }

    public void setItemIconTintList(ColorStateList tint) {
        this.itemIconTintList = tint;
        refreshItems();
    }

    public void setItemBackground(Drawable itemBackground) {
        this.itemBackground = itemBackground;
        refreshItems();
    }

    private boolean selectItem(NavigationMenuItem item) {
        boolean result = item.invokeClickListener()
                || (listener != null && listener.onNavigationItemSelected(item));
        if (result && item.isCheckable()) {
            item.setChecked(true);
        }
        return result;
    }

    private void refreshItems() {
        itemLayout.removeAllViews();
        addRows(menu);
    }

    private void addRows(Menu rowsMenu) {
        for (int i = 0; i < rowsMenu.size(); i++) {
            final NavigationMenuItem item = (NavigationMenuItem) rowsMenu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            if (item.hasSubMenu()) {
                if (itemLayout.getChildCount() > 0) {
                    addDivider();
                }
                if (!TextUtils.isEmpty(item.getTitle())) {
                    TextView sectionTitle = new TextView(getContext());
                    sectionTitle.setText(item.getTitle());
                    sectionTitle.setGravity(Gravity.CENTER_VERTICAL);
                    sectionTitle.setMinHeight(dp(48));
                    sectionTitle.setPadding(dp(16), 0, dp(16), 0);
                    if (itemTextColor != null) {
                        sectionTitle.setTextColor(itemTextColor);
                    }
                    itemLayout.addView(sectionTitle, rowParams());
                }
                addRows(item.getSubMenu());
            } else {
                itemLayout.addView(createRow(item), rowParams());
            }
        }
    }

    private View createRow(final NavigationMenuItem item) {
        CheckedTextView row = new CheckedTextView(getContext());
        row.setText(item.getTitle());
        row.setContentDescription(item.getContentDescription());
        row.setGravity(Gravity.CENTER_VERTICAL | Gravity.START);
        row.setMinHeight(dp(48));
        row.setPadding(dp(16), 0, dp(16), 0);
        row.setSingleLine(true);
        row.setEllipsize(TextUtils.TruncateAt.END);
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        if (itemTextColor != null) {
            row.setTextColor(itemTextColor);
        }
        Drawable icon = item.getIcon();
        if (icon != null) {
            Drawable.ConstantState state = icon.getConstantState();
            icon = (state != null ? state.newDrawable(getResources()) : icon).mutate();
            if (itemIconTintList != null) {
                icon.setTintList(itemIconTintList);
            }
            icon.setBounds(0, 0, dp(24), dp(24));
            row.setCompoundDrawablesRelative(icon, null, null, null);
            row.setCompoundDrawablePadding(dp(32));
        }
        row.setBackground(createItemBackground());
        row.setChecked(item.isChecked());
        row.setEnabled(item.isEnabled());
        row.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectItem(item);
            }
        });
        return row;
    }

    /** A copy of the item background, or the theme's highlight when checked or pressed. */
    private Drawable createItemBackground() {
        if (itemBackground != null) {
            Drawable.ConstantState state = itemBackground.getConstantState();
            return state != null ? state.newDrawable(getResources()).mutate() : null;
        }
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
        int highlight;
        try {
            highlight = a.getColor(0, 0x1F000000);
        } finally {
            a.recycle();
        }
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_checked}, new ColorDrawable(highlight));
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(highlight));
        background.addState(new int[0], new ColorDrawable(0));
        return background;
    }

    private void addDivider() {
        View divider = new View(getContext());
        TypedArray a = getContext().obtainStyledAttributes(new int[]{android.R.attr.colorControlHighlight});
        try {
            divider.setBackgroundColor(a.getColor(0, 0x1F000000));
        } finally {
            a.recycle();
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.max(1, dp(1)));
        params.topMargin = dp(8);
        params.bottomMargin = dp(8);
        itemLayout.addView(divider, params);
    }

    private LinearLayout.LayoutParams rowParams() {
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
