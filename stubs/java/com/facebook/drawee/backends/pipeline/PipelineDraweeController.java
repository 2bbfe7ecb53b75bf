// Stand-in for Fresco's PipelineDraweeController: it keeps the image URI instead of loading it.
package com.facebook.drawee.backends.pipeline;

import android.net.Uri;

import com.facebook.drawee.interfaces.DraweeController;

public class PipelineDraweeController implements DraweeController {

    private final Uri uri;
    private final boolean autoPlayAnimations;

    PipelineDraweeController(Uri uri, boolean autoPlayAnimations) {
        this.uri = uri;
        this.autoPlayAnimations = autoPlayAnimations;
    }

    @Override
    public String toString() {
        return "PipelineDraweeController{" + uri + ", autoPlay=" + autoPlayAnimations + "}";
    }
}
