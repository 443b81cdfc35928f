// Stand-in for the ShapedNavigationView library, which no registry serves: a plain NavigationView.
package softpro.naseemali;

import android.content.Context;
import android.support.design.widget.NavigationView;
import android.util.AttributeSet;

public class ShapedNavigationView extends NavigationView {

    public ShapedNavigationView(Context context) {
        super(context);
    }

    public ShapedNavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShapedNavigationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
