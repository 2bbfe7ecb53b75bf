// Stand-in for Fresco's com.facebook.drawee.backends.pipeline.Fresco (the real one needs native
// libraries): nothing to initialise, and controllers keep their URI instead of loading it.
package com.facebook.drawee.backends.pipeline;

import android.content.Context;

public class Fresco {

    public static void initialize(Context context) {
    }

    public static PipelineDraweeControllerBuilder newDraweeControllerBuilder() {
        return new PipelineDraweeControllerBuilder();
    }
}
