/*
 * Shows a looping preview video with a mute toggle and a countdown of the time left in each
 * play-through, and opens a full-screen player when the video area is tapped. When the view is
 * created, it either warns that there is no network, asks the Vimeo client for the video's first
 * download link, or reuses a link fetched earlier and kept in videoUrl. The player's prepared
 * callback stores the MediaPlayer, applies the mute state and restarts the CountDownTimer.
 * onResume and onStop restart or cancel that timer and the playback. The loading overlay is shown
 * for the fetch and hidden when it ends, unless the fragment has already lost its context.
 */
package com.fendebex.pulse.ui.prompt;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fendebex.pulse.R;
import com.vimeo.networking2.DownloadableVideoFile;
import com.vimeo.networking2.Video;
import com.vimeo.networking2.VimeoApiClient;
import com.vimeo.networking2.VimeoCallback;
import com.vimeo.networking2.VimeoResponse;

import java.util.concurrent.TimeUnit;

public class PromptFirstFragment extends Fragment {
    private View rootView;
    private VideoView videoSubscription;
    private ImageView imgSound;
    /**
     * Starts true, so the first prepared player is silent until the sound control is tapped; the
     * flag lives on the fragment, so it outlasts a rebuilt view.
     */
    private boolean isMuted = true;
    private LinearLayout loutSoundSetting;
    private TextView tvVideoTimer;
    /**
     * Set only by the prepared listener and null until then, so volume changes made earlier only
     * update the icon and isMuted.
     */
    private MediaPlayer mediaPlayer = null;
    /**
     * Created once, on the first prepare with a positive duration, and reused afterwards, so its
     * length stays that of the first prepared video.
     */
    private CountDownTimer timer = null;
    private ConstraintLayout loutVideo;
    private RelativeLayout loadingVideo;
    /**
     * Empty until a fetch succeeds; once set, later view creations play it directly instead of
     * fetching again, and taps pass it to the full-screen player.
     */
    private String videoUrl = "";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once per fragment instance; later calls return the view inflated first.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_prompt_first, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        videoSubscription = view.findViewById(R.id.videoSubscription);
        loutSoundSetting = view.findViewById(R.id.loutSoundSetting);
        imgSound = view.findViewById(R.id.imgSound);
        tvVideoTimer = view.findViewById(R.id.tvVideoTimer);
        loutVideo = view.findViewById(R.id.loutVideo);
        loadingVideo = view.findViewById(R.id.loadingVideo);
        // Listeners are attached before the connection check, so both controls respond even when
        // offline or while the link is still loading.
        initListener();
        if (!isConnected()) {
            showNoInternetDialog();
        } else {
            if (videoUrl.isEmpty()) {
                getSubscriptionVideoUrl();
            } else {
                initPlayer(videoUrl);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isConnected()) {
            // cancel() followed by start() restarts the countdown from its full length rather than
            // continuing from where it stopped; offline, neither timer nor video is restarted.
            if (timer != null) {
                timer.cancel();
                timer.start();
            }
            videoSubscription.start();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops onTick from writing to the label while the fragment is not visible; onResume
        // starts it again.
        if (timer != null) {
            timer.cancel();
        }
        videoSubscription.stopPlayback();
    }

    /**
     * Returns false when the service is unavailable or there is no active network; otherwise it
     * reports whether the active network is connected.
     */
    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        return activeNetwork.isConnected();
    }

    private void initPlayer(String url) {
        // Places the video surface above other surface views in the window, while it stays behind
        // the window's own views.
        videoSubscription.setZOrderMediaOverlay(true);
        videoSubscription.setVideoPath(url);
        videoSubscription.requestFocus();
        // Returning true marks every playback error as handled, so VideoView shows no error dialog
        // of its own and does not call the completion listener.
        videoSubscription.setOnErrorListener((mp, what, extra) -> true);
        videoSubscription.setOnPreparedListener(preparedListener);
        // Restarting on completion makes the preview loop; the timer loops separately through its
        // own onFinish.
        videoSubscription.setOnCompletionListener(mediaPlayer -> {
            videoSubscription.start();
        });
        // VideoView accepts start() before preparation ends and begins playback once prepared,
        // which is also when preparedListener runs.
        videoSubscription.start();
    }

    private void initListener() {
        loutSoundSetting.setOnClickListener(view -> {
            // The stored state is flipped first so updateVolumeState can apply it to the icon and,
            // once prepared, to the player.
            isMuted = !isMuted;
            updateVolumeState();
        });
        loutVideo.setOnClickListener(view -> {
            // Full screen opens only when online and a URL has been fetched. Online without a
            // URL fetches it again; offline shows the no-internet dialog.
            if (isConnected() && !videoUrl.isEmpty()) {
                // Cancelled before leaving; onResume restarts it when this fragment is shown
                // again.
                if (timer != null) {
                    timer.cancel();
                }
                Intent intent = new Intent();
                // The target activity is named by a string, so it is resolved only at launch; it
                // receives the fetched link and a true flag under the two extra keys.
                intent.setClassName(requireContext(),"com.fendebex.pulse.ui.videos.PlayVideoFullActivity");
                intent.putExtra("VIDEO_LINK", videoUrl);
                intent.putExtra("VIDEO_CLOSE_ACTION", true);
                startActivity(intent);
            } else if (isConnected()) {
                getSubscriptionVideoUrl();
            } else {
                showNoInternetDialog();
            }
        });
    }

    private void updateVolumeState() {
        float vol;
        Drawable drawable;
        if (isMuted) {
            // Volume 0 or 1 spans the range MediaPlayer.setVolume accepts and is applied to both
            // left and right channels.
            vol = 0;
            drawable = requireContext().getDrawable(com.fendebex.home.R.drawable.ic_muted);
        } else {
            vol = 1;
            drawable = requireContext().getDrawable(com.fendebex.home.R.drawable.ic_sound);
        }
        imgSound.setImageDrawable(drawable);
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(vol, vol);
        }
    }

    private final MediaPlayer.OnPreparedListener preparedListener =
            mp -> {
                mediaPlayer = mp;
                updateVolumeState();
                // When getDuration() is not positive, no timer is made or restarted, and the label
                // keeps its current text.
                if (mediaPlayer.getDuration() > 0) {
                    long currentDuration = mediaPlayer.getDuration();
                    if (timer == null) {
                        // Ticks once a second over the length of the video being prepared.
                        timer = new CountDownTimer(currentDuration, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {

                                // Shows remaining time as minutes within the hour and two-digit
                                // seconds: for 125000 ms, minutes are 2 - 0 = 2 and seconds 125 -
                                // 120 = 5, giving "2:05"; for 3725000 ms the hour is subtracted
                                // out (62 - 60), and the text is also "2:05".
                                String newVideoTime = String.format("%d:%02d",
                                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                                                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                                        TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                                                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))
                                );
                                tvVideoTimer.setText(newVideoTime);
                            }

                            @Override
                            public void onFinish() {
                                // At the end, the label shows 0:00 and the countdown starts again
                                // at once, following the looping video.
                                tvVideoTimer.setText("0:00");
                                timer.cancel();
                                timer.start();
                            }
                        };
                    }
                    // Cancelling first makes every prepare restart the countdown from full length,
                    // even when a timer is already running.
                    timer.cancel();
                    timer.start();
                }
            };


    private void showNoInternetDialog() {
        // Offers only an acknowledge button; nothing is retried here, and tapping the video area
        // fetches again once online.
        new MaterialDialog.Builder(requireContext())
                .title(getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_NO_INTERNET))
                .content(getString(com.fendebex.commons.R.string.GENERAL_ALERT_MESSAGE_NO_INTERNET))
                .positiveText(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
                .show();
    }

    private void showErrorDialog(String errorMessage) {
        new MaterialDialog.Builder(requireContext())
                .title(getString(com.fendebex.commons.R.string.GENERAL_ALERT_TITLE_ERROR))
                .content(errorMessage)
                .positiveText(com.fendebex.commons.R.string.GENERAL_ACKNOWLEDGE)
                .show();
    }

    private void showLoading() {
        loadingVideo.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingVideo.setVisibility(View.GONE);
    }

    private void getSubscriptionVideoUrl() {
        // Fixed API path of the single video this screen plays; the fetch is asynchronous and
        // reports to the callback below.
        final String SUB_ID = "https://api.vimeo.com/me/videos/715149897";
        showLoading();
        VimeoApiClient.instance().fetchVideo(SUB_ID,
                null,
                null,
                null,
                new VimeoCallback<Video>() {
                    @Override
                    public void onSuccess(VimeoResponse.Success<Video> response) {
                        // A null context means the fragment is detached; returning early skips
                        // requireContext() and all view updates and leaves the loading overlay as
                        // it is.
                        if (getContext() == null) {
                            return;
                        }
                        if (response.getData() != null && response.getData().getDownload() != null && response.getData().getDownload().size() > 0) {
                            // Only the first download entry is used; its link becomes the source
                            // handed to VideoView.
                            String url = ((DownloadableVideoFile) response.getData().getDownload().get(0)).getLink();
                            // A missing link is handled like a failed request; hideLoading is
                            // called here because the return skips the shared call below.
                            if (url == null || url.isEmpty()) {
                                showErrorDialog(getString(com.fendebex.commons.R.string.GENERAL_ERROR_VIDEO_REQUEST_MESSAGE));
                                hideLoading();
                                return;
                            }
                            // Kept so a recreated view or a tap can reuse it without another
                            // request.
                            videoUrl = url;
                            initPlayer(videoUrl);
                        } else {
                            showErrorDialog(getString(com.fendebex.commons.R.string.GENERAL_ERROR_VIDEO_REQUEST_MESSAGE));
                        }
                        hideLoading();
                    }

                    @Override
                    public void onError(VimeoResponse.Error error) {
                        // Same detached-fragment guard as in onSuccess.
                        if (getContext() == null) {
                            return;
                        }
                        showErrorDialog(getString(com.fendebex.commons.R.string.GENERAL_ERROR_VIDEO_REQUEST_MESSAGE));
                        hideLoading();
                    }
                });
    }

}
