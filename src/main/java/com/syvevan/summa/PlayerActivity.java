/*
 * Streams and controls one track at a time from a list held in static fields. playSong reads the
 * track at index mSongNumber of mSubCategorySongList, so both must be set before this activity is
 * created. onCreate binds the views, creates one MediaPlayer and Timer, and calls playSong.
 * playSong resets the player, builds the stream address from the track's stored path, and prepares
 * it asynchronously behind a progress dialog. Once prepared, playback starts and a timer task
 * posts to mHandler every 100 ms to refresh the time labels and seek bar. On completion the play
 * is recorded in the database, and then either the next track plays or the activity closes,
 * depending on the auto-play setting.
 */
package com.syvevan.summa;

import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.syvevan.summa.constants.SummaUtils;
import com.syvevan.summa.constants.TransparentProgressDialogWithText;
import com.syvevan.summa.fragments.CategoryFragment;
import com.syvevan.summa.fragments.SubCategoryChildFragment;
import com.syvevan.summa.fragments.SubCategoryFragment;
import com.syvevan.summa.models.FavouriteModel;
import com.syvevan.summa.models.SubCategoryContentModel;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class PlayerActivity extends FragmentActivity {
    /**
     * Static, so the list and index outlive any one activity instance; the completion listener
     * advances mSongNumber when auto-play is on.
     */
    public static List<SubCategoryContentModel> mSubCategorySongList = new ArrayList<SubCategoryContentModel>();
    public static int mSongNumber = -1;
    private MediaPlayer mMediaPlayer = null;
    /**
     * Skip distances in milliseconds: the next button jumps forward 15 s and the back button
     * rewinds 5 s.
     */
    private int mForwardTime = 15000;
    private int mBackwardTime = 5000;
    private ImageView mPlayBtn = null;
    private ImageView mPauseBtn = null;
    private TextView mSongNameTV = null;
    private static TextView mPlaySongCurrentDurationTV = null;
    private static TextView mPlaySongTotalDurationTV = null;
    private SeekBar mSeekbar;
    private ImageView mFavouriteIV = null;
    private ImageView mRemoveFavouriteIV = null;
    /**
     * Static and set to null whenever it is dismissed, so playSong uses null to mean no dialog is
     * up and creates a new one.
     */
    private static TransparentProgressDialogWithText mDialog = null;
    /**
     * Created together with the player; each prepared track schedules another UpdateProgressTask
     * on it, and onDestroy cancels them all.
     */
    private static Timer mTimer;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        initView();
    }

    /**
     * Runs on the Timer's background thread, so it only sends an empty message; the view changes
     * happen in mHandler on the main thread, where the handler is constructed with the activity.
     */
    private class UpdateProgressTask extends TimerTask {

        public void run() {
            mHandler.sendEmptyMessage(0);
        }
    }


    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            // Skips the update unless a track is playing with a known duration and a position past
            // zero, which also keeps the division below from dividing by zero.
            if (mMediaPlayer != null &&
                    mMediaPlayer.isPlaying() &&
                    mMediaPlayer.getDuration() > 0 &&
                    mMediaPlayer.getCurrentPosition() > 0) {
                // A whole-number percentage of the track played: 30 000 ms of a 120 000 ms track
                // gives 30 000 * 100 / 120 000 = 25. Multiplying first keeps the integer result
                // from collapsing to 0.
                int progress = mMediaPlayer.getCurrentPosition() * 100 / mMediaPlayer.getDuration();
                mPlaySongCurrentDurationTV.setText(formatDuration(mMediaPlayer.getCurrentPosition()));
                mPlaySongTotalDurationTV.setText(formatDuration(mMediaPlayer.getDuration()));
                mSeekbar.setProgress(progress);
            }
        }
    };

    private void initView() {
        //Initialization of Player Related Views
        mPlaySongCurrentDurationTV = findViewById(R.id.player_song_current_duration_textview);
        mPlaySongTotalDurationTV = findViewById(R.id.player_song_total_duration_textview);
        mPlayBtn = findViewById(R.id.play_imageview);
        mPauseBtn = findViewById(R.id.pause_imageview);
        mSongNameTV = findViewById(R.id.player_song_name_textview);
        mSeekbar = findViewById(R.id.player_song_progressbar);
        // The player must exist before playSong, which calls reset and setDataSource on it.
        createMediaPlayerIfNeeded();
        playSong();
        // Only the end of a drag is acted on, so the track seeks once rather than at every step of
        // the drag.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekTo(seekBar.getProgress());
            }
        });

        // Rewinds the playing track by mBackwardTime and updates the labels and seek bar to match.
        // A jump that would land at or before zero is ignored: at 12 s it seeks to 7 s, but at 3 s
        // nothing happens.
        ImageView backIV = findViewById(R.id.player_back_imageview);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int duration = mMediaPlayer.getDuration();
                    int currentPosition = mMediaPlayer.getCurrentPosition() - mBackwardTime;
                    // Nothing changes while paused, because the outer check requires isPlaying.
                    if (duration > 0 &&
                            currentPosition > 0 &&
                            currentPosition <= duration) {
                        int progress = currentPosition * 100 / mMediaPlayer.getDuration();
                        mPlaySongCurrentDurationTV.setText(formatDuration(currentPosition));
                        mPlaySongTotalDurationTV.setText(formatDuration(mMediaPlayer.getDuration()));
                        mSeekbar.setProgress(progress);
                        mMediaPlayer.seekTo(currentPosition);
                    }
                }
            }
        });


        // Jumps forward by mForwardTime, and a jump past the end is ignored. With a 60 s track, at
        // 40 s it seeks to 55 s and sets progress to 55 000 * 100 / 60 000 = 91; at 50 s the
        // target of 65 s exceeds the duration, so nothing happens.
        ImageView nextIV = findViewById(R.id.next_imageview);
        nextIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    int duration = mMediaPlayer.getDuration();
                    int currentPosition = mMediaPlayer.getCurrentPosition() + mForwardTime;
                    if (duration > 0 &&
                            currentPosition > 0 &&
                            currentPosition <= duration) {
                        int progress = currentPosition * 100 / mMediaPlayer.getDuration();
                        mPlaySongCurrentDurationTV.setText(formatDuration(currentPosition));
                        mPlaySongTotalDurationTV.setText(formatDuration(mMediaPlayer.getDuration()));
                        mSeekbar.setProgress(progress);
                        mMediaPlayer.seekTo(currentPosition);
                    }
                }
            }
        });


        // Acts as a toggle. An insert result above zero marks the song as newly added and fills
        // the icon; any other result leads to deleting the same category and song, and if a row is
        // removed the icon is emptied.
        mFavouriteIV = findViewById(R.id.favourite_imageview);
        mFavouriteIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String songName = mSubCategorySongList.get(mSongNumber).getSubCategoryTitle();
                String songUrl = mSubCategorySongList.get(mSongNumber).getSubCategoryUrl();
                // Favourites are keyed by the category title from CategoryFragment together with
                // the song's name and path.
                long insert = SummaUtils.getDataBaseHelper().insertFavouriteSong(CategoryFragment.getTitle(), songName, songUrl);
                if (insert > 0) {
                    SummaUtils.showAlertDialog(PlayerActivity.this, getResources().getString(R.string.favorite_song_added_message), false);
                    mFavouriteIV.setImageResource(R.drawable.fill_favorite);
                } else {
                    int result = SummaUtils.getDataBaseHelper().deleteFavoriteSong(CategoryFragment.getTitle(), songName);
                    if (result > 0) {
                        SummaUtils.showAlertDialog(PlayerActivity.this, getResources().getString(R.string.remove_favorite_song_message), false);
                        mFavouriteIV.setImageResource(R.drawable.favorite);
                    }
                }
            }
        });

        // Resumes playback; swapping the buttons keeps just one of play and pause visible.
        mPlayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.start();
                    mPauseBtn.setVisibility(View.VISIBLE);
                    mPlayBtn.setVisibility(View.GONE);
                }
            }
        });


        mPauseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pausing is only attempted while playing, so a second tap on a stale pause button
                // does nothing.
                if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPauseBtn.setVisibility(View.GONE);
                    mPlayBtn.setVisibility(View.VISIBLE);
                }
            }
        });

        ImageView shareIV = findViewById(R.id.share_imageview);
        shareIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared text is the app's store listing link, built from the package name, so
                // each build variant shares its own listing. Any exception from building or
                // starting the share is ignored.
                try {
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                    String strAppLink = "https://play.google.com/store/apps/details?id=" + getPackageName();
                    sendIntent.putExtra(Intent.EXTRA_TEXT, strAppLink + "\n\n");
                    startActivity(Intent.createChooser(sendIntent, "choose one"));
                } catch (Exception e) {

                }
            }
        });
    }


    /**
     * Creates the player and timer only once per instance; later calls do nothing while
     * mMediaPlayer is set.
     */
    private void createMediaPlayerIfNeeded() {
        SummaUtils.v("createMediaPlayerIfNeeded Called.");
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();

            // Make sure the media player will acquire a wake-lock while
            // playing. If we don't do that, the CPU might go to sleep while the
            // song is playing, causing playback to stop.
            mMediaPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

            // The timer is created alongside the player so onPrepared always has one to schedule
            // on.
            mTimer = new Timer();
        }

    }

    private void playSong() {
        // A dialog still showing from an earlier call is reused rather than stacked.
        if (mDialog == null) {
            mDialog = new TransparentProgressDialogWithText(this, getString(R.string.preparing_song));
            mDialog.show();
        }
        if (mSubCategorySongList.size() > 0) {
            // Wraps to the first track once the index runs past the end, so auto-play loops the
            // list: with 3 songs, finishing index 2 sets it to 3, which resets to 0.
            if (mSongNumber >= mSubCategorySongList.size()) {
                mSongNumber = 0;
            }
            String strSongUrl = mSubCategorySongList.get(mSongNumber).getSubCategoryUrl();
            SummaUtils.v("Url : " + strSongUrl);

            String songName = mSubCategorySongList.get(mSongNumber).getSubCategoryTitle();
            mSongNameTV.setText(songName);

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // reset returns the player to the idle state that setDataSource requires, whether it
            // was playing the previous track or is new.
            mMediaPlayer.reset();
            try {
                String urlWithSpace = "https://audio-files.example/" + strSongUrl;
                // Only spaces are percent-encoded, since the URI constructor rejects a raw space:
                // "My Song.mp3" becomes "My%20Song.mp3". Other characters the URI constructor
                // rejects still end in showPlayError through the URISyntaxException branch.
                String urlWithoutSpace = urlWithSpace.replace(" ", "%20");
                URI uri = new URI(urlWithoutSpace);
                SummaUtils.v("Song Url : " + uri.toString());
                mMediaPlayer.setDataSource(uri.toString());
                // prepareAsync returns at once; the listeners set below receive the outcome.
                mMediaPlayer.prepareAsync();
                mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        // Dismissing the preparing dialog and setting it to null lets the next
                        // playSong show a fresh one.
                        if(mDialog != null && mDialog.isShowing()){
                            mDialog.dismiss();
                            mDialog = null;
                        }
                        mMediaPlayer.start();
                        mPauseBtn.setVisibility(View.VISIBLE);
                        mPlayBtn.setVisibility(View.GONE);
                        // Each successful preparation adds another progress task to the shared
                        // timer, ticking every 100 ms starting now.
                        mTimer.scheduleAtFixedRate(new UpdateProgressTask(), 0, 100);
                        updateUI();
                    }
                });
                mMediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                        showPlayError();
                        // Returning true marks the error as handled, so MediaPlayer does not also
                        // call the completion listener.
                        return true;
                    }
                });

                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        SummaUtils.v("OnCompletion Song Called");
                        // Records the finished track with its category path; a title not set in
                        // its fragment is stored as "NA".
                        String songTitle = mSubCategorySongList.get(mSongNumber).getSubCategoryTitle();
                        String strCategory = CategoryFragment.getTitle();
                        String strSubCategory = SubCategoryFragment.getTitle();
                        String strSubCategoryChild = SubCategoryChildFragment.getTitle();
                        if (strCategory == null) {
                            strCategory = "NA";
                        }
                        if (strSubCategory == null) {
                            strSubCategory = "NA";
                        }
                        if (strSubCategoryChild == null) {
                            strSubCategoryChild = "NA";
                        }
                        SummaUtils.getDataBaseHelper().insertPlayedSong(strCategory, strSubCategory, strSubCategoryChild, songTitle);
                        // With auto-play on, the index advances and playSong starts the next
                        // track, wrapping at the end; otherwise the screen closes.
                        boolean isAutoPlayEnabled = SummaUtils.getSelectedItemStatus("AutoPlayNextTrack", PlayerActivity.this.getApplicationContext());
                        if (isAutoPlayEnabled) {
                            mSongNumber += 1;
                            playSong();
                        } else {
                            finish();
                        }

                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
                showPlayError();
            } catch (URISyntaxException e) {
                e.printStackTrace();
                showPlayError();
            }
        }
    }

    /**
     * Always clears mDialog, even when it was not showing, so the next playSong creates a new one
     * before the error alert appears.
     */
    private void showPlayError() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = null;
        SummaUtils.showAlertDialog(this, getString(R.string.play_error_message), true);
    }

    /**
     * Fills the favourite icon when the current song's name and path match, ignoring case, an
     * entry in SummaUtils' favourite map under the current category. The icon is left as it is
     * when there is no category title, the map is empty, or it lacks that category.
     */
    private void updateUI() {
        if (CategoryFragment.getTitle() != null) {
            String strCategory = CategoryFragment.getTitle();
            String songName = mSubCategorySongList.get(mSongNumber).getSubCategoryTitle();
            String songUrl = mSubCategorySongList.get(mSongNumber).getSubCategoryUrl();
            Map<String, List<FavouriteModel>> favouriteMap = SummaUtils.getFavouriteMap();
            if (favouriteMap != null && favouriteMap.size() > 0) {
                if (favouriteMap.containsKey(strCategory)) {
                    List<FavouriteModel> favoriteList = favouriteMap.get(strCategory);
                    boolean status = false;

                    if (favoriteList != null) {
                        for (FavouriteModel favouriteModel : favoriteList) {
                            if (favouriteModel.getFavouriteTitle().equalsIgnoreCase(songName) &&
                                    favouriteModel.getFavouriteUrl().equalsIgnoreCase(songUrl)) {
                                status = true;
                                break;
                            }
                        }
                    }
                    if (status) {
                        mFavouriteIV.setImageResource(R.drawable.fill_favorite);
                    } else {
                        mFavouriteIV.setImageResource(R.drawable.favorite);
                    }
                }


            }
        }
    }

    /**
     * Stops and releases the player and sets it to null so the null checks elsewhere skip it.
     * Cancelling the timer stops further progress ticks, and dismissing the dialog keeps its
     * window from outliving the activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        SummaUtils.v("OnDestroy Called");
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mTimer.cancel();
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Converts a seek bar percentage back to milliseconds: 40 on a 200 000 ms track seeks to 200
     * 000 * 40 / 100 = 80 000 ms. The call is ignored while paused.
     */
    private void seekTo(int progress) {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            SummaUtils.v("Progress : " + progress);
            int totalDuration = mMediaPlayer.getDuration();
            SummaUtils.v("Current Duration : " + mMediaPlayer.getCurrentPosition());
            SummaUtils.v("Total Duration : " + totalDuration);
            int seekTo = (totalDuration * progress) / 100;
            if (mMediaPlayer != null) {
                mMediaPlayer.seekTo(seekTo);
                mPlaySongCurrentDurationTV.setText(formatDuration(mMediaPlayer.getCurrentPosition()));
                mPlaySongTotalDurationTV.setText(formatDuration(mMediaPlayer.getDuration()));
                mSeekbar.setProgress(progress);
            }
        }
    }

    /**
     * Formats milliseconds as minutes and seconds, with hours in front only when there are any. 65
     * 000 ms gives seconds 5, minutes 1 and hours 0, so "01:05"; 3 725 000 ms gives 5 s, 2 min and
     * 1 h, so "1:02:05". Minutes and seconds are always two digits.
     */
    private String formatDuration(long millis) {
        String timer = "";
        String secondsString = "";
        String minutesString = "";

        // Convert total duration into time
        long seconds = (millis / 1000) % 60;
        long minutes = (millis / (1000 * 60)) % 60;
        long hours = (millis / (1000 * 60 * 60));

        if (seconds < 10) {
            secondsString = "0" + seconds;
        } else {
            secondsString = "" + seconds;
        }

        if (minutes < 10) {
            minutesString = "0" + minutes;
        } else {
            minutesString = "" + minutes;
        }
        // The hours are placed first; when there are none, the else branch below replaces this
        // start entirely.
        timer = timer + hours;

        // Add hours if there
        if (hours > 0) {
            timer = timer + ":" + minutesString + ":" + secondsString;
        } else {
            timer = minutesString + ":" + secondsString;
        }
        return timer;
    }
}
