// Stand-in for the QuickScroll library's QuickScroll view (com.andraskindler.quickscroll). Laid
// over a list, it takes touches on a strip along its right edge, scrolls the list to the touched
// share of its rows and shows that row's indicator in a popup in its middle. Touches elsewhere
// fall through to the list.
package com.andraskindler.quickscroll;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

public class QuickScroll extends View {

    public static final int BLUE_LIGHT = 0xFF33B5E5;
    public static final int BLUE_LIGHT_SEMITRANSPARENT = 0x8033B5E5;

    private static final int STRIP_WIDTH_DP = 30;

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView list;
    private Scrollable scrollable;
    private int fixedSize = 1;
    private String indicator;

    public QuickScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
        borderPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(32 * density);
        setPopupColor(BLUE_LIGHT, BLUE_LIGHT_SEMITRANSPARENT, 1, Color.WHITE, 1);
    }

    /**
     * With no scrollable given, the list's adapter is asked when it is one.
     */
    public void init(int type, ListView list, Scrollable scrollable, int style) {
        // The type and style arguments are ignored in this stub, unlike the QuickScroll library,
        // where they choose between the popup and indicator layouts, with or without a handle, and
        // between the plain and holo look.
        this.list = list;
        this.scrollable = scrollable;
    }

    /**
     * Makes the popup wide enough for the given number of indicator characters.
     */
    public void setFixedSize(int characters) {
        fixedSize = characters;
        invalidate();
    }

    public void setPopupColor(int backgroundColor, int borderColor, int borderWidthDp, int textColor, float alpha) {
        backgroundPaint.setColor(backgroundColor);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidthDp * density);
        textPaint.setColor(textColor);
        setAlpha(alpha);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (list == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (event.getX() < getWidth() - STRIP_WIDTH_DP * density) {
                    return false;
                }
                // fall through
            case MotionEvent.ACTION_MOVE:
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                indicator = null;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    private void scrollTo(float y) {
        ListAdapter adapter = list.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        Scrollable source = scrollable != null ? scrollable : (adapter instanceof Scrollable ? (Scrollable) adapter : null);
        if (source == null || adapter == null || adapter.getCount() == 0) {
            return;
        }
        int count = adapter.getCount();
        int position = Math.max(0, Math.min(count - 1, (int) (y / getHeight() * count)));
        list.setSelection(list.getHeaderViewsCount() + source.getScrollPosition(position, 0));
        indicator = source.getIndicatorForPosition(position, 0);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (indicator == null) {
            return;
        }
        float halfWidth = (textPaint.measureText("W") * fixedSize + 32 * density) / 2;
        float halfHeight = textPaint.getTextSize();
        RectF popup = new RectF(getWidth() / 2f - halfWidth, getHeight() / 2f - halfHeight,
                getWidth() / 2f + halfWidth, getHeight() / 2f + halfHeight);
        canvas.drawRoundRect(popup, 8 * density, 8 * density, backgroundPaint);
        canvas.drawRoundRect(popup, 8 * density, 8 * density, borderPaint);
        canvas.drawText(indicator, popup.centerX(), popup.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }
}
