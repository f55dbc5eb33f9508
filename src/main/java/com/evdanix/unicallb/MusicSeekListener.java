/*
 * Moves the activity's player to the position the user drags the SeekBar to, ignoring changes made
 * by code such as the once-a-second progress updates.
 */
package com.evdanix.unicallb;

import android.widget.SeekBar;

class MusicSeekListener implements SeekBar.OnSeekBarChangeListener{
    final MusicActivity activity;

    MusicSeekListener(MusicActivity activity) {
        this.activity = activity;
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if(fromUser){
            activity.mPlayer.seekTo(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
