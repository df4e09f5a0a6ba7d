package com.cybevel.sasasalsa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cybevel.sasasalsa.extras.Config;
import com.cybevel.sasasalsa.services.PlayerService;

/**
 * Takes the notification's buttons to PlayerService and tells the screen to refresh its play and
 * pause buttons.
 */
public class NotificationButtonsReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (Config.NOTIFICATION_CLOSE.equals(action)) {
            PlayerService.externalRelease();
            if (Config.serviceIntent != null)
                context.stopService(Config.serviceIntent);
        } else if (Config.NOTIFICATION_PLAY.equals(action)) {
            PlayerService.pausedByUser = false;
            PlayerService.playSong();
        } else if (Config.NOTIFICATION_PAUSE.equals(action)) {
            // A pause from the notification is the user's, as one from the screen.
            PlayerService.pausedByUser = true;
            PlayerService.pause();
        } else if (Config.NOTIFICATION_NEXT.equals(action)) {
            PlayerService.next();
        } else if (Config.NOTIFICATION_PREVIOUS.equals(action)) {
            PlayerService.previous();
        }

        context.sendBroadcast(new Intent(Config.PLAYER_SERVICE_REFRESH_PLAY_PAUSE));
    }
}
