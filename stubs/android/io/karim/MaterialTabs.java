// Stand-in for the io.karim MaterialTabs widget (not served by any registry): the app only keeps
// it as a bound view field, so this is a plain HorizontalScrollView that a layout can inflate.
package io.karim;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class MaterialTabs extends HorizontalScrollView {

    public MaterialTabs(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
