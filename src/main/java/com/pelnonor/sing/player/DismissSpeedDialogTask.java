/*
 * A TimerTask that, when it fires, closes the controller's open speed dialog and clears the field,
 * so the next tap builds a fresh dialog.
 */
package com.pelnonor.sing.player;

import java.util.TimerTask;

class DismissSpeedDialogTask extends TimerTask {
    final VideoController videoController;

    DismissSpeedDialogTask(VideoController videoController) {
        this.videoController = videoController;
    }

    @Override
    public void run() {
        if (videoController.speedDialog != null) {
            videoController.speedDialog.dismiss();
            videoController.speedDialog = null;
        }
    }
}
