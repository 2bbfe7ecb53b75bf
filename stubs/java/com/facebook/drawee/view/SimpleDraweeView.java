// Stand-in for Fresco's com.facebook.drawee.view.SimpleDraweeView: an ImageView that keeps the
// controller set on it.
package com.facebook.drawee.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.drawee.interfaces.DraweeController;

public class SimpleDraweeView extends ImageView {

    private DraweeController controller;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stored; the real view attaches it and loads the image.
     */
    public void setController(DraweeController controller) {
        this.controller = controller;
    }

    public DraweeController getController() {
        return controller;
    }
}
