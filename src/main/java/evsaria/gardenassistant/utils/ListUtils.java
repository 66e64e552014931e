/*
 * Sizes a ListView to show every row. It measures each adapter row and sets the height to their
 * sum plus the dividers.
 */
package evsaria.gardenassistant.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListUtils {

    public static void setListViewHeightBasedOnChildren(ListView listView) {

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // AT_MOST caps each row at the list's current width. UNSPECIFIED height lets each row
        // report its full height.
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.AT_MOST);
        int totalHeight = 0;
        View view = null;

        for (int i = 0; i < listAdapter.getCount(); i++) {

            // Passing null as convertView inflates a fresh row for each position.
            view = listAdapter.getView(i, null, listView);

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }

        ViewGroup.LayoutParams layoutParameter = listView.getLayoutParams();
        // Dividers sit only between rows: 3 rows of 40 px with a 2 px divider give 120 + 2*2 =
        // 124. Math.max keeps an empty adapter at 0.
        layoutParameter.height = totalHeight + listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1);

        listView.setLayoutParams(layoutParameter);
        listView.requestLayout();
    }
}
