package vn.dalrarix.VOALearningEnglish.ui;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.MenuItem;

/**
 * Puts a count on a menu item's icon: the icon with a small red disc holding the text at its top
 * right. A null text shows the icon alone.
 */
public final class MenuBadge {
    private MenuBadge() {
    }

    public static void setBadge(Activity activity, MenuItem item, Drawable icon, String badge) {
        if (badge == null) {
            item.setIcon(icon);
            return;
        }
        float density = activity.getResources().getDisplayMetrics().density;
        item.setIcon(new LayerDrawable(new Drawable[]{icon, new BadgeDrawable(badge, density)}));
    }

    /** The disc with the count, drawn in the top right corner of its bounds. */
    public static final class BadgeDrawable extends Drawable {
        private final String text;
        private final Paint discPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Rect textBounds = new Rect();

        BadgeDrawable(String text, float density) {
            this.text = text;
            discPaint.setColor(0xFFF44336);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(9 * density);
            textPaint.setFakeBoldText(true);
            textPaint.setTextAlign(Paint.Align.CENTER);
        }

        public String getText() {
            return text;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            float radius = Math.min(bounds.width(), bounds.height()) / 4f;
            float cx = bounds.right - radius;
            float cy = bounds.top + radius;
            canvas.drawCircle(cx, cy, radius, discPaint);
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            canvas.drawText(text, cx, cy + textBounds.height() / 2f, textPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            discPaint.setAlpha(alpha);
            textPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
