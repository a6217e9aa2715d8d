// Stand-in for the QuickScroll library's Scrollable (com.andraskindler.quickscroll): what an
// adapter tells the fast-scroll bar about its rows.
package com.andraskindler.quickscroll;

public interface Scrollable {
    String getIndicatorForPosition(int childposition, int groupposition);

    int getScrollPosition(int childposition, int groupposition);
}
