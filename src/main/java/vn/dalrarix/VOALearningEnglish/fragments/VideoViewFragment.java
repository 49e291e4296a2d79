/*
 * Plays one Video in a VideoView, from a local file when one exists and otherwise from the path a
 * FileDownloadTask returns. Loading starts in onViewCreated, and once the player is prepared it
 * starts at once. Completion, errors and play-button taps are reported to the host through
 * VideoPlaybackListener. The prepared flag decides whether a tap resumes playback or loads the
 * video again. viewCreated keeps a late download result from touching a destroyed view.
 */
package vn.dalrarix.VOALearningEnglish.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import java.io.File;

import vn.dalrarix.VOALearningEnglish.R;
import vn.dalrarix.VOALearningEnglish.data.models.Video;
import vn.dalrarix.VOALearningEnglish.tasks.FileDownloadTask;

public class VideoViewFragment extends Fragment implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, View.OnClickListener {

    private Video videoItem;
    private String videoPath;
    private Unbinder unbinder;
    /**
     * True only between onViewCreated and onDestroyView; checked when the download result arrives.
     */
    private boolean viewCreated;
    private boolean prepared;

    private VideoPlaybackListener listener;

    @BindView(R.id.videoView)
    VideoView mVideoView;

    @BindView(R.id.videoPlayButton)
    ImageButton mVideoPlayButton;

    public interface VideoPlaybackListener {
        void onVideoPrepared(MediaPlayer mediaPlayer);
        void onVideoCompleted(MediaPlayer mediaPlayer);
        void hideProgress();
        void showProgress();
        void toggleControls();
    }

    public static VideoViewFragment newInstance(Video videoItem) {
        VideoViewFragment fragment = new VideoViewFragment();
        Bundle args = new Bundle();
        // The Video goes into the arguments through putSerializable, and onCreateView reads it
        // back under the same key.
        args.putSerializable("video", videoItem);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(VideoPlaybackListener listener) {
        this.listener = listener;
    }

    public VideoView getVideoView() {
        return mVideoView;
    }

    public ImageButton getPlayButton() {
        return mVideoPlayButton;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getArguments() != null) {
            videoItem = (Video) getArguments().getSerializable("video");
        }

        View view = inflater.inflate(R.layout.videoview_fragment, container, false/*attachToRoot*/);
        // The Unbinder is kept so onDestroyView can clear the bound views.
        unbinder = ButterKnife.bind(this, view);
        // The completion listener is not set here but in onPrepared.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoPlayButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        viewCreated = true;
        prepared = false;
        loadVideo();
    }

    private void loadVideo() {
        String videoPath = videoItem.getVideoFilePath(getContext());
        File videoFile = new File(videoPath);
        if(videoFile.isFile()) {
            this.videoPath = "file://" + videoPath;
            setVideoSource();
        } else {
            FileDownloadTask downloadTask = new FileDownloadTask(getContext(), videoItem) {
                @Override
                public void onPostExecute(Object result) {
                    onPathLoaded((String)result);
                }
                public void onPathLoaded(String path) {
                    // The download may finish after onDestroyView has unbound the views, so in
                    // that case the result is dropped.
                    if(viewCreated) {
                        VideoViewFragment.this.videoPath = path;
                        setVideoSource();
                    }
                }
            };
            downloadTask.start();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the player before the views are unbound and the fields become null.
        if(mVideoView != null) {
            mVideoView.stopPlayback();
        }
        unbinder.unbind();
        // Cleared with the view, so a later callback reaches no host until setListener is called
        // again.
        listener = null;
        viewCreated = false;
    }

    private void setVideoSource(){
        // Without a path, as when the task returns null, no source is set and nothing else
        // changes.
        if(videoPath != null) {
            mVideoView.setVideoURI(Uri.parse(videoPath));
        }
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        prepared = true;
        // Playback starts as soon as the source is ready. prepared lets a later tap on the play
        // button resume without reloading.
        mVideoView.start();
        mVideoView.setOnCompletionListener(this);
        if(listener != null) {
            listener.onVideoPrepared(mediaPlayer);
        }
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // The failed video no longer counts as prepared, so a tap reloads it.
        prepared = false;
        // The play button is shown again so a tap can retry the load.
        mVideoPlayButton.setVisibility(View.VISIBLE);
        if(listener != null) {
            listener.hideProgress();
        }
        // Returning false leaves the error unhandled by this listener, so VideoView's own error
        // handling still runs.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        // Pauses rather than stopping, so the player stays prepared.
        mVideoView.pause();
        if(listener != null) {
            listener.onVideoCompleted(mediaPlayer);
        }
    }

    @Override
    public void onClick(View view) {
        if(view == mVideoPlayButton) {
            mVideoPlayButton.setVisibility(View.GONE);
            // A prepared video resumes at once. Otherwise the host shows progress and the video is
            // loaded again, from the file or from a new download.
            if(prepared) {
                mVideoView.start();
                if(listener != null) {
                    listener.toggleControls();
                }
            } else {
                if(listener != null) {
                    listener.showProgress();
                }
                loadVideo();
            }
        }
    }
}
