package com.solrelio.weblink.sdk.widgets;

import android.view.View;
import android.widget.MediaController;

/**
 * The media controls of a WLVideoView (android's MediaController has the same members).
 */
public interface IMediaController {
    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    boolean isShowing();

    void show();

    void show(int timeout);

    void hide();
}
