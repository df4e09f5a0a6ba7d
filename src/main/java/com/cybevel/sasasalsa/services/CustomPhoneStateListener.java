/*
 * Pauses playback through PlayerService's static controls when the phone starts ringing, and
 * resumes it when the call state returns to idle.
 */
package com.cybevel.sasasalsa.services;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CustomPhoneStateListener extends PhoneStateListener {

    Context context;
    /**
     * Set only when a ringing call paused active playback, so idle resumes just that case and
     * leaves other pauses alone.
     */
    boolean isPause = false;

    public CustomPhoneStateListener(Context context){
        this.context = context;
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        super.onCallStateChanged(state, incomingNumber);
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING:
                if(PlayerService.isPlaying) {
                    isPause = true;
                    PlayerService.pause();
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                if(isPause) {
                    isPause = false;
                    PlayerService.playSong();
                }
                break;
        }

    }

}
