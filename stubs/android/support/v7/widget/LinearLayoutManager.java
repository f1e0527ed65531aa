// Stand-in for the Android support library's LinearLayoutManager: the orientation a RecyclerView lays its items out in.
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int mOrientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any int is stored here, while the support library throws IllegalArgumentException for
     * anything but HORIZONTAL or VERTICAL.
     */
    public void setOrientation(int orientation) {
        mOrientation = orientation;
    }

    @Override
    int getOrientation() {
        return mOrientation;
    }
}
