/*
 * Part of the stand-in for com.google.android.material.navigation.NavigationView
 * (com.google.android.material:material): the drawer menu, an android.view.Menu that MenuInflater
 * fills from the menu resource. Items are kept in order (equal orders in the order added); a
 * sub-menu is a NavigationMenu too. Every change is passed to the NavigationView, which refreshes
 * its rows; performIdentifierAction and performShortcut select an item as a click on its row does.
 */
package com.google.android.material.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the drawer's items sorted by order, with items of equal order in the order they were
 * added. Each sub-menu is a NavigationSubMenu that shares the same Callback. Every change, and
 * every selection made by shortcut or by id, goes to that Callback, which the NavigationView
 * supplies.
 */
class NavigationMenu implements Menu {
    /** What the menu tells its NavigationView. */
    interface Callback {
        void onMenuChanged();

        boolean onItemSelected(NavigationMenuItem item);
    }

    private final Context context;
    private final Callback callback;
    private final List<NavigationMenuItem> items = new ArrayList<>();
    private boolean qwertyMode;

    NavigationMenu(Context context, Callback callback) {
        this.context = context;
        this.callback = callback;
    }

    Context getContext() {
        return context;
    }

    /** The top-level menu; a sub-menu answers its parent's. */
    NavigationMenu getRootMenu() {
        return this;
    }

    void onItemsChanged() {
        callback.onMenuChanged();
    }

    /** Checks the given item and unchecks every other item of the menu and its sub-menus. */
    void checkOnly(NavigationMenuItem checkedItem) {
        for (NavigationMenuItem item : items) {
            item.setCheckedInternal(item == checkedItem);
            if (item.hasSubMenu()) {
                ((NavigationMenu) item.getSubMenu()).checkOnly(checkedItem);
            }
        }
    }

    private NavigationMenuItem addInternal(int groupId, int itemId, int order, CharSequence title) {
        NavigationMenuItem item = new NavigationMenuItem(this, groupId, itemId, order, title);
        int index = items.size();
        while (index > 0 && items.get(index - 1).getOrder() > order) {
            index--;
        }
        items.add(index, item);
        onItemsChanged();
        return item;
    }

    @Override
    public MenuItem add(CharSequence title) {
        return addInternal(NONE, NONE, NONE, title);
    }

    @Override
    public MenuItem add(int titleRes) {
        return addInternal(NONE, NONE, NONE, context.getText(titleRes));
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, CharSequence title) {
        return addInternal(groupId, itemId, order, title);
    }

    @Override
    public MenuItem add(int groupId, int itemId, int order, int titleRes) {
        return addInternal(groupId, itemId, order, context.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(CharSequence title) {
        return addSubMenu(NONE, NONE, NONE, title);
    }

    @Override
    public SubMenu addSubMenu(int titleRes) {
        return addSubMenu(NONE, NONE, NONE, context.getText(titleRes));
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
        NavigationMenuItem item = addInternal(groupId, itemId, order, title);
        NavigationSubMenu subMenu = new NavigationSubMenu(this, item, callback);
        item.setSubMenu(subMenu);
        return subMenu;
    }

    @Override
    public SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
        return addSubMenu(groupId, itemId, order, context.getText(titleRes));
    }

    @Override
    public int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics,
            Intent intent, int flags, MenuItem[] outSpecificItems) {
        // Always throws here, whereas Menu.addIntentOptions on a platform menu adds an item for
        // each activity that matches the intent.
        throw new UnsupportedOperationException("The drawer menu has no intent options");
    }

    @Override
    public void removeItem(int id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getItemId() == id) {
                items.remove(i);
                onItemsChanged();
                return;
            }
        }
    }

    @Override
    public void removeGroup(int groupId) {
        if (items.removeIf(item -> item.getGroupId() == groupId)) {
            onItemsChanged();
        }
    }

    @Override
    public void clear() {
        items.clear();
        onItemsChanged();
    }

    @Override
    public void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
        for (NavigationMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setCheckable(checkable);
            }
        }
    }

    @Override
    public void setGroupVisible(int group, boolean visible) {
        for (NavigationMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setVisible(visible);
            }
        }
    }

    @Override
    public void setGroupEnabled(int group, boolean enabled) {
        for (NavigationMenuItem item : items) {
            if (item.getGroupId() == group) {
                item.setEnabled(enabled);
            }
        }
    }

    @Override
    public boolean hasVisibleItems() {
        for (NavigationMenuItem item : items) {
            if (item.isVisible()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public MenuItem findItem(int id) {
        for (NavigationMenuItem item : items) {
            if (item.getItemId() == id) {
                return item;
            }
            if (item.hasSubMenu()) {
                MenuItem found = item.getSubMenu().findItem(id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int index) {
        return items.get(index);
    }

    @Override
    public void close() {
        // A drawer menu has no popup of its own to close.
    }

    @Override
    public boolean performShortcut(int keyCode, KeyEvent event, int flags) {
        NavigationMenuItem item = findShortcutItem(event);
        return item != null && callback.onItemSelected(item);
    }

    @Override
    public boolean isShortcutKey(int keyCode, KeyEvent event) {
        return findShortcutItem(event) != null;
    }

    private NavigationMenuItem findShortcutItem(KeyEvent event) {
        char c = Character.toLowerCase((char) event.getUnicodeChar());
        if (c == 0) {
            return null;
        }
        for (NavigationMenuItem item : items) {
            if (item.hasSubMenu()) {
                NavigationMenuItem found = ((NavigationMenu) item.getSubMenu()).findShortcutItem(event);
                if (found != null) {
                    return found;
                }
            } else if (item.isVisible() && item.isEnabled()
                    && c == (qwertyMode ? item.getAlphabeticShortcut() : item.getNumericShortcut())) {
                return item;
            }
        }
        return null;
    }

    @Override
    public boolean performIdentifierAction(int id, int flags) {
        MenuItem item = findItem(id);
        return item != null && callback.onItemSelected((NavigationMenuItem) item);
    }

    @Override
    public void setQwertyMode(boolean isQwerty) {
        this.qwertyMode = isQwerty;
    }

    /**
     * The sub-menu of one item, shown in the drawer as a section: its title, then its items.
     */
    static final class NavigationSubMenu extends NavigationMenu implements SubMenu {
        private final NavigationMenu parent;
        private final NavigationMenuItem item;

        NavigationSubMenu(NavigationMenu parent, NavigationMenuItem item, Callback callback) {
            super(parent.getContext(), callback);
            this.parent = parent;
            this.item = item;
        }

        @Override
        NavigationMenu getRootMenu() {
            return parent.getRootMenu();
        }

        @Override
        public SubMenu setHeaderTitle(int titleRes) {
            item.setTitle(titleRes);
            return this;
        }

        @Override
        public SubMenu setHeaderTitle(CharSequence title) {
            item.setTitle(title);
            return this;
        }

        @Override
        public SubMenu setHeaderIcon(int iconRes) {
            item.setIcon(iconRes);
            return this;
        }

        @Override
        public SubMenu setHeaderIcon(Drawable icon) {
            item.setIcon(icon);
            return this;
        }

        @Override
        public SubMenu setHeaderView(View view) {
            // Throws here, whereas a platform SubMenu accepts a custom header view.
            throw new UnsupportedOperationException("A drawer section header is its title");
        }

        @Override
        public void clearHeader() {
            item.setTitle((CharSequence) null);
            item.setIcon(null);
        }

        @Override
        public SubMenu setIcon(int iconRes) {
            item.setIcon(iconRes);
            return this;
        }

        @Override
        public SubMenu setIcon(Drawable icon) {
            item.setIcon(icon);
            return this;
        }

        @Override
        public MenuItem getItem() {
            return item;
        }
    }
}
