package com.torvolin.smartfeeder.common.ims;

import android.app.Activity;
import android.content.Intent;

/**
 * Builder that opens MultiImageSelectorActivity, e.g.
 * MultiImageSelector.create().showCamera(true).single().start(activity, 500).
 * Only single mode is offered: the picked path comes back under
 * MultiImageSelectorActivity.EXTRA_RESULT and as Events.EventSinglePictureChoosed.
 */
public class MultiImageSelector {
    private boolean showCamera = true;

    private MultiImageSelector() {
    }

    public static MultiImageSelector create() {
        return new MultiImageSelector();
    }

    /**
     * Whether the grid starts with a cell that takes a new picture with the camera.
     */
    public MultiImageSelector showCamera(boolean show) {
        this.showCamera = show;
        return this;
    }

    /**
     * Pick one picture (the picker's only mode).
     */
    public MultiImageSelector single() {
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, showCamera);
        activity.startActivityForResult(intent, requestCode);
    }
}
