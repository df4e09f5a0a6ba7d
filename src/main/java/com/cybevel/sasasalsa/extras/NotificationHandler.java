/*
 * Keeps one ongoing player notification, id 1, in step with the song at Config's current position
 * and with playback state. create() rebuilds the notification and both custom layouts, wires their
 * buttons to broadcasts for NotificationButtonsReceiver, starts an image load into the artwork
 * slot and puts PlayerService into the foreground. setPlay, setPause and disableButtons then
 * toggle view visibility on the cached layouts and re-post the notification, while delete takes it
 * down. All state lives in static fields filled lazily by the getters, plus a persisted flag that
 * tells the update methods whether a notification should exist.
 */
package com.cybevel.sasasalsa.extras;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.NotificationTarget;
import com.cybevel.sasasalsa.ActivityMain;
import com.cybevel.sasasalsa.MainApplication;
import com.cybevel.sasasalsa.Pojo.Song;
import com.cybevel.sasasalsa.R;
import com.cybevel.sasasalsa.receiver.NotificationButtonsReceiver;
import com.cybevel.sasasalsa.services.PlayerService;

/**
 * Every member is static, so all callers share the same notification, builder and layouts.
 */
public class NotificationHandler
{
    /**
     * Serves as the id for startForeground, notify and cancel, and as the NotificationTarget id,
     * so an artwork load redraws the same notification the service posted; setWhen also receives
     * it, unboxed to a timestamp of 1.
     */
    public static final Integer NOTIFICATION_ID = 1;
    /**
     * Holds the target of the most recent image load; each putImageRemoteView or
     * putDefaultImageRemoteView call replaces it.
     */
    private static NotificationTarget notificationTarget;
    /**
     * Last built notification; it is replaced whenever a getter runs with recreate true, so a
     * reference taken earlier keeps pointing at the old object.
     */
    public static Notification mNotification;
    public static NotificationCompat.Builder mNotificationBuilder;
    public static NotificationManagerCompat mNotificationManager;
    /**
     * The small layout is the collapsed contentView; the big one is only wired on API 16 and up,
     * where it becomes bigContentView.
     */
    private static RemoteViews mSmallRemoteViews;
    private static RemoteViews mBigRemoteViews;
    private static String CHANNEL_ID = "com.cybevel.sasasalsa.01";
    private static int PRIORITY_HIGH = 1;
    /**
     * Preference key, evaluating to "NOTIFICATION.SASASALSA.CREATE".
     */
    private static final String NOTIFICATION_CREATE = "NOTIFICATION.".concat("sasasalsa".toUpperCase()).concat(".CREATE");
    private static boolean create;

    /**
     * create and setPlay set the flag, delete clears it, and setPause and disableButtons do
     * nothing while it is false.
     */
    private static void setCreate(boolean create)
    {
        Config.getPreference().putBoolean(NOTIFICATION_CREATE, create);
    }

    /**
     * Defaults to false, so updates are skipped until create or setPlay has run at least once.
     */
    private static boolean getCreate()
    {
        return Config.getPreference().getBoolean(NOTIFICATION_CREATE, false);
    }

    private static Notification getNotification()
    {
        return getNotification(false);
    }

    /**
     * With recreate true a new builder is made as well, so title, text and ticker follow the
     * current song; that builder still takes the cached small layout, because getSmallRemoteViews
     * is called there without recreate.
     */
    private static Notification getNotification(boolean recreate)
    {
        if (mNotification == null || recreate)
            mNotification = getNotificationBuilder(recreate).build();
        return mNotification;
    }

    private static NotificationCompat.Builder getNotificationBuilder()
    {
        return getNotificationBuilder(false);
    }

    private static NotificationCompat.Builder getNotificationBuilder(boolean recreate)
    {
        if (mNotificationBuilder == null || recreate)
            mNotificationBuilder = createNotificationBuilder();

        return mNotificationBuilder;
    }

    /**
     * Built on first use from the application context; delete checks that this context is non-null
     * before reaching it.
     */
    private static NotificationManagerCompat getNotificationManager()
    {
        if (mNotificationManager == null)
        {
            mNotificationManager = NotificationManagerCompat.from(MainApplication.getAppContext());
        }
        return mNotificationManager;
    }
     private static RemoteViews getSmallRemoteViews()
    {
        return getSmallRemoteViews(false);
    }
    /**
     * The field is assigned before initSmallRemoteViews runs. On a first run, init ends in an
     * image load that asks for the notification, which builds a builder that asks for the small
     * layout again; finding the field already set ends that recursion instead of making a second
     * layout.
     */
    private static RemoteViews getSmallRemoteViews(boolean recreate)
    {
        if (mSmallRemoteViews == null || recreate)
        {
            mSmallRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_small_player);
            initSmallRemoteViews();
        }
        return mSmallRemoteViews;
    }
    private static RemoteViews getBigRemoteViews()
    {
        return getBigRemoteViews(false);
    }
    /**
     * Uses the same ordering as the small layout, so the calls inside initBigRemoteViews reach
     * this object; below API 16 the layout is still created but left unwired.
     */
    private static RemoteViews getBigRemoteViews(boolean recreate)
    {
        if (mBigRemoteViews == null || recreate)
        {
            mBigRemoteViews = new RemoteViews(MainApplication.getAppContext().getPackageName(), R.layout.notification_big_player);
            initBigRemoteViews();
        }
        return mBigRemoteViews;
    }

    /**
     * Each button gets its own broadcast PendingIntent; all share request code 0 but differ by
     * action, so the system keeps them apart. The starting state shows the loading indicator and
     * hides play and pause until setPlay or setPause picks one.
     */
    private static void initSmallRemoteViews()
    {

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_CLOSE), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PLAY), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PAUSE), 0));

        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_NEXT), 0));
        getSmallRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                        .setAction(Config.NOTIFICATION_PREVIOUS), 0));


        getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
        getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
        setupUIPlayer(getSmallRemoteViews());
    }

    /**
     * Uses the same wiring and starting state as the small layout, with the enabled next and
     * previous buttons shown and their disabled forms hidden.
     */
    private static void initBigRemoteViews()
    {
        //solo a partir de la 16
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_close, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                    new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_CLOSE), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_play, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                    new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PLAY), 0));
            getBigRemoteViews().setOnClickPendingIntent(R.id.not_pause, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                    new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PAUSE), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_next, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                    new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_NEXT), 0));

            getBigRemoteViews().setOnClickPendingIntent(R.id.not_prev, PendingIntent.getBroadcast(MainApplication.getAppContext(), 0,
                    new Intent(MainApplication.getAppContext(), NotificationButtonsReceiver.class)
                            .setAction(Config.NOTIFICATION_PREVIOUS), 0));
            getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_next, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.GONE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev, View.VISIBLE);
            getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
            setupUIPlayer(getBigRemoteViews());
        }
    }

    /**
     * Reads the song at Config's current position; an index outside the list throws from get, and
     * nothing here catches it. The album row is hidden and blanked when the album is null or
     * empty.
     */
    private static void setupUIPlayer(RemoteViews mRemoteViews)
    {
        Song mainSong = Config.getCurrentData().get(Config.getCurrentPosition());
        mRemoteViews.setTextViewText(R.id.not_song, mainSong.getSong());
        String album = mainSong.getAlbum();
        if (album != null && album.length() != 0)
        {
            mRemoteViews.setViewVisibility(R.id.not_album, View.VISIBLE);
            mRemoteViews.setTextViewText(R.id.not_album, mainSong.getAlbum());
        }
        else
        {
            mRemoteViews.setViewVisibility(R.id.not_album, View.GONE);
            mRemoteViews.setTextViewText(R.id.not_album, "");
        }
        mRemoteViews.setTextViewText(R.id.not_artist, mainSong.getArtist());
        // An empty id sends the default drawable through the same Glide target, so in both
        // branches the artwork slot is filled by Glide rather than set directly.
        if (!mainSong.getId().equals(""))
            putImageRemoteView(MainApplication.getAppContext(), mRemoteViews, mainSong.getImage());
        else
            putDefaultImageRemoteView(MainApplication.getAppContext(), mRemoteViews);
    }


    /**
     * The target binds to whatever getNotification() returns at this moment and to id 1, so when
     * the bitmap arrives Glide writes it into not_image and re-posts that notification object. Any
     * exception is printed and dropped, leaving the slot as the layout defines it.
     */
    private static void putDefaultImageRemoteView(final Context mContext,final RemoteViews mRemoteViews)
    {
        try
        {
            notificationTarget =
                    new NotificationTarget(mContext, mRemoteViews, R.id.not_image, getNotification(), NOTIFICATION_ID);
            Glide.with(mContext.getApplicationContext())
                    .load(R.drawable.ic_img_default)
                    .asBitmap()
                    .placeholder(R.drawable.ic_img_default)
                    .error(R.drawable.ic_img_default)
                    .into(notificationTarget);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Works like the default path but loads imageUrl; the placeholder shows while it loads, and
     * the default drawable replaces a failed load.
     */
    private static void putImageRemoteView(final Context mContext,final RemoteViews mRemoteViews, final String imageUrl)
    {
        try
        {
            notificationTarget =
                    new NotificationTarget(mContext, mRemoteViews, R.id.not_image, getNotification(), NOTIFICATION_ID);
            Glide.with(mContext.getApplicationContext())
                    .load(imageUrl)
                    .asBitmap()
                    .placeholder(R.drawable.ic_img_default)
                    .error(R.drawable.ic_img_default)
                    .into(notificationTarget);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The only layout it attaches is the one from getSmallRemoteViews, so a rebuild reuses the
     * cached small layout; fresh views must be recreated separately, as create does.
     */
    private static NotificationCompat.Builder createNotificationBuilder()
    {
        Song mCurrentSong = Config.getCurrentData().get(Config.getCurrentPosition());

        Intent notifyIntent = new Intent(MainApplication.getAppContext(), ActivityMain.class);
        notifyIntent.putExtra(Config.SHOWBIGPLAYER, true);
        // CLEAR_TOP with SINGLE_TOP reuses an ActivityMain instance already on top, which receives
        // the intent through onNewIntent; FLAG_UPDATE_CURRENT lets the big-player extra replace
        // the extras of an earlier PendingIntent with the same request code.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(MainApplication.getAppContext(), 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            CharSequence name = "sasasalsa_chanel_name";
            String description = "sasasalsa_chanel_description";
            // Runs on every rebuild; registering an existing channel id again updates its name and
            // description but does not override settings the user changed, such as importance. The
            // null sound makes the channel silent.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, name, NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription(description);
            notificationChannel.setSound(null, null);
            // Register the channel with the system
            NotificationManager notificationManager = MainApplication.getAppContext().getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);


        }
        // Ongoing with auto-cancel off means neither a swipe nor a tap dismisses it; title, text
        // and ticker all read "song - artist".
        return new NotificationCompat.Builder(
                MainApplication.getAppContext(), CHANNEL_ID)
                .setWhen(NOTIFICATION_ID)
                .setContent(getSmallRemoteViews())
                .setContentText(mCurrentSong.getSong() + " - " + mCurrentSong.getArtist())
                .setContentTitle(mCurrentSong.getSong() + " - " + mCurrentSong.getArtist())
                .setSmallIcon(R.drawable.ic_music_box)
                .setAutoCancel(false)
                .setOngoing(true)
                .setTicker( mCurrentSong.getSong() + " - " + mCurrentSong.getArtist())
                .setContentIntent(notifyPendingIntent);

    }

    /**
     * Must run before the update methods, since it sets the flag they check. The notification is
     * rebuilt first so that the image loads started by the fresh layouts bind to it. Unlike the
     * other public methods nothing here is caught, so a null PlayerService.mPlayerService or an
     * empty song list throws to the caller.
     */
    public static Notification create()
    {
        Config.imageToLoad = 2;
        setCreate(true);
        getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
        // Fresh views for each song, so actions and artwork of earlier songs don't pile up; the new
        // notification takes them in place of the ones the rebuild reused.
        getNotification().contentView = getSmallRemoteViews(true);
        // Rebuilt even below API 16, where it stays unwired and is not attached.
        getBigRemoteViews(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            getNotification().bigContentView = getBigRemoteViews();
        }
        // Posts under id 1; the later updates post the same id, so each one replaces this
        // notification.
        PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
        return getNotification();
    }

    /**
     * Rebuilds the notification so its text follows the current song, shows play and hides pause
     * and the loading indicator, then re-posts it through startForeground. Any exception,
     * including one from a null service, is printed and swallowed.
     */
    public static void setPause()
    {
        try
        {
            if (getCreate())
            {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    // The big layout is attached by hand because the rebuilt notification only
                    // gets the small one from the builder.
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void setPlay()
    {
        try
        {
            // Setting the flag before the check lets setPlay proceed even after delete cleared it,
            // as long as the preference read returns the value just written.
            setCreate(true);
            if (getCreate())
            {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.GONE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                PlayerService.mPlayerService.startForeground(NOTIFICATION_ID, getNotification());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Puts both layouts into a loading state: the small one hides previous, its disabled form,
     * play and pause, and the big one swaps next and previous for their disabled forms.
     */
    public static void disableButtons()
    {
        try
        {
            if (getCreate())
            {
                getNotification(true).flags |= Notification.FLAG_NO_CLEAR;
                getSmallRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                getSmallRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                {
                    getBigRemoteViews().setViewVisibility(R.id.not_next, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_next_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_prev_disabled, View.VISIBLE);
                    getBigRemoteViews().setViewVisibility(R.id.not_play, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_pause, View.GONE);
                    getBigRemoteViews().setViewVisibility(R.id.not_loading_song, View.VISIBLE);
                    getNotification().bigContentView = getBigRemoteViews();
                }
                // With false the service leaves the foreground but keeps its notification, so the
                // update goes through the notification manager; the next setPlay or setPause calls
                // startForeground again.
                PlayerService.mPlayerService.stopForeground(false);
                getNotificationManager().notify(NOTIFICATION_ID, getNotification());
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void delete()
    {
        try
        {
            // The flag is cleared before the service call, so even if that call throws, later
            // setPause and disableButtons calls stay inert; the exception then skips the cancel
            // below.
            setCreate(false);
            // Passing true also removes the foreground notification.
            PlayerService.mPlayerService.stopForeground(true);

            if (MainApplication.getAppContext() != null) {
                getNotificationManager().cancel(NOTIFICATION_ID);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
