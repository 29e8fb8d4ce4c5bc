/*
 * Stand-in for androidx.appcompat.app.ActionBarDrawerToggle (androidx.appcompat:appcompat), for the
 * Toolbar form the app uses. It puts a navigation (hamburger) icon on the toolbar in syncState; a
 * click on the toolbar's navigation button opens the start drawer, or closes it when open. As a
 * DrawerListener it keeps the navigation button's content description at the open or close text
 * given to the constructor. The icon does not turn into an arrow while the drawer slides.
 */
package androidx.appcompat.app;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

public class ActionBarDrawerToggle implements DrawerLayout.DrawerListener {
    private final DrawerLayout drawerLayout;
    private final Toolbar toolbar;
    private final int openDrawerContentDescRes;
    private final int closeDrawerContentDescRes;
    private final Drawable navigationIcon;

    public ActionBarDrawerToggle(Activity activity, DrawerLayout drawerLayout, Toolbar toolbar,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        this.drawerLayout = drawerLayout;
        this.toolbar = toolbar;
        this.openDrawerContentDescRes = openDrawerContentDescRes;
        this.closeDrawerContentDescRes = closeDrawerContentDescRes;
        this.navigationIcon = new HamburgerDrawable(activity);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    public void syncState() {
        toolbar.setNavigationIcon(navigationIcon);
        setContentDescription(drawerLayout.isDrawerOpen(GravityCompat.START));
    }

    /**
     * Unlike the library's toggle, this skips the drawer lock-mode check and tests isDrawerOpen
     * where the library tests isDrawerVisible, so a drawer that is only partly open gets opened
     * instead of closed.
     */
    private void toggle() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            drawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void setContentDescription(boolean open) {
        int res = open ? closeDrawerContentDescRes : openDrawerContentDescRes;
        if (res != 0) {
            toolbar.setNavigationContentDescription(res);
        }
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        setContentDescription(true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        setContentDescription(false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Three horizontal bars, 24 dp square, in the theme's colorControlNormal.
     */
    private static final class HamburgerDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int size;

        HamburgerDrawable(Activity activity) {
            size = Math.round(24 * activity.getResources().getDisplayMetrics().density);
            TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.colorControlNormal});
            try {
                paint.setColor(a.getColor(0, Color.WHITE));
            } finally {
                a.recycle();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float unit = b.height() / 24f;
            float left = b.left + 3 * unit;
            float right = b.right - 3 * unit;
            for (int i = 0; i < 3; i++) {
                float top = b.top + (6 + 5 * i) * unit;
                canvas.drawRect(left, top, right, top + 2 * unit, paint);
            }
        }

        @Override
        public int getIntrinsicWidth() {
            return size;
        }

        @Override
        public int getIntrinsicHeight() {
            return size;
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
