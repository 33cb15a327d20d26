/*
 * Lists audio files as RecyclerView rows, with inline playback through one shared AudioPlayer and
 * optional multi-selection by file path. playingPosition marks the row tied to the player. The
 * play/pause handler, the player's prepare and error listeners, and stopPlaying/resetPlayback
 * change it and request partial rebinds with notifyItemChanged payloads. A non-empty payload list
 * reaches onBindPayloads, which reruns bindAudio without reloading the cover. PlayTickHandler
 * requests such a rebind of the playing row about once a second, so its seek bar and time labels
 * follow the player.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.glide.AudioCoverModel;
import com.android.libary.mediapicker.glide.ImageLoader;
import com.android.libary.mediapicker.widget.WaveView;
import com.meldevex.mp3cutter.ringtonemaker.R;
import com.meldevex.mp3cutter.ringtonemaker.model.AudioParameters;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAudioAdapter extends BaseListAdapter {
    /**
     * Adapter position of the row tied to the player, or -1 for none. bindAudio compares it with
     * each row's position to choose the highlight, controls and wave view.
     */
    private int playingPosition = -1;
    /**
     * Selection is kept by path rather than position, so a checkbox state follows its file when
     * positions shift.
     */
    private final ArrayList<String> checkedPaths = new ArrayList<>();
    private boolean multiChoice;

    private final AudioPlayer mediaPlayer;
    private ImageLoader imageLoader;
    private ImageOptions requestOptions;

    /**
     * handleMessage queues the next tick before calling this, so an ignored failure here does not
     * stop the timer.
     */
    private final PlayTickHandler progressTimer = new PlayTickHandler(new PlayTickHandler.Callback() {
        @Override
        public void onTick() {
            try {
                notifyItemChanged(playingPosition, 3);
            } catch (Throwable ignored) {
            }
        }
    });

    protected AbstractAudioAdapter(Context c, ArrayList<AudioParameters> dataList,
                                   ImageLoader imageLoader,
                                   ImageOptions requestOptions) {
        super(c, dataList);
        this.mediaPlayer = new AudioPlayer();
        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;

        // After the player reports it is prepared, playback and the tick timer start together.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mediaPlayer.start();
                progressTimer.start();
            }
        });

        // Shows a toast and rebinds the affected row with payload 1 before playingPosition is
        // cleared. Returning true tells MediaPlayer the error was handled, so no completion
        // callback follows.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                ToastUtils.show(getContext(), R.string.toast_codec_not_supported);
                notifyItemChanged(playingPosition, 1);
                progressTimer.stop();
                playingPosition = -1;
                return true;
            }
        });
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position,
                                 List payloads) {
        // Every bind with payloads is routed through onBindPayloads, which falls back to the base
        // class when the list is empty.
        onBindPayloads((BaseAdapter.BaseViewHolder) holder, position, payloads);
    }

    // Stable ids come from the file's modification time and size while the file exists
    @Override
    public long getItemId(int position) {
        if (hasStableIds()) {
            AudioParameters item = (AudioParameters) getItem(position);
            if (item != null && item.getPath() != null) {
                try {
                    File f = new File(item.getPath());
                    if (f.exists()) {
                        // Example: a file last modified at 1000 ms that holds 500 bytes gets id
                        // 1500. A missing file, or a failing lookup, falls back to the path's
                        // hash, and an item with no path uses its position.
                        return f.lastModified() + f.length();
                    }
                    return item.getPath().hashCode();
                } catch (Throwable ignored) {
                    return item.getPath().hashCode();
                }
            }
            return position;
        }
        return super.getItemId(position);
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(getContext()).inflate(R.layout.simple_my_audio_item, parent, false);
        return new AudioViewHolder(itemView);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder holder, int position) {
        final AudioParameters model = (AudioParameters) getItem(position);
        if (model == null) {
            return;
        }

        // onCreateHolder here only creates AudioViewHolder.
        final AudioViewHolder wrapped = (AudioViewHolder) holder;
        // The cover is loaded only on a full bind. Payload rebinds skip this step and keep the
        // current image.
        imageLoader.request()
                .load(new AudioCoverModel(model.getPath()))
                .apply(requestOptions)
                .into(wrapped.cover);

        bindAudio(wrapped, model, position);

        wrapped.moreHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, since the bound position may be stale after
                // inserts or moves.
                onItemClick(v, model, holder.getAdapterPosition());
            }
        });

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int id = v.getId();
                // previous is kept so that both the old and new rows can be rebound. Example: play
                // on row 4 while row 2 plays stops the player, opens row 4's file, then rebinds
                // row 2 with payload 1 and row 4 with payload 2. Play on row 4 after pausing it
                // only resumes the player and timer.
                final int previous = playingPosition;
                playingPosition = holder.getAdapterPosition();

                if (id == R.id.btn_play) {
                    if (previous != playingPosition) {
                        mediaPlayer.stop();
                        mediaPlayer.open(model.getPath(), false, true);
                    } else {
                        mediaPlayer.start();
                        progressTimer.start();
                    }
                } else if (id == R.id.btn_pause) {
                    mediaPlayer.pause();
                    progressTimer.stop();
                }

                notifyItemChanged(previous, 1);
                if (previous != playingPosition) {
                    notifyItemChanged(playingPosition, 2);
                }
            }
        };
        wrapped.playButton.setOnClickListener(listener);
        wrapped.pauseButton.setOnClickListener(listener);
    }

    @Override
    public void onBindPayloads(BaseAdapter.BaseViewHolder holder, int position, List payloads) {
        // An empty list means a full bind by the base class. Any payload value (1, 2 or 3) leads
        // to the same bindAudio refresh, because the value is never read.
        if (payloads.isEmpty()) {
            super.onBindPayloads(holder, position, payloads);
            return;
        }
        AudioParameters model = (AudioParameters) getItem(position);
        if (model != null && holder instanceof AudioViewHolder) {
            AudioViewHolder wrapped = (AudioViewHolder) holder;
            bindAudio(wrapped, model, position);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View itemView, int position) {
        super.onItemClick(holder, itemView, position);

        final AudioParameters model = (AudioParameters) getItem(position);
        // The base handler always runs first. The checkbox is toggled only in multi-choice mode
        // with a non-null item.
        if (!isMultiChoice() || model == null || !(holder instanceof AudioViewHolder)) {
            return;
        }

        final AudioViewHolder wrapped = (AudioViewHolder) holder;
        wrapped.checkBox.toggle();
        updateChecked(wrapped.checkBox, model);
    }

    private void bindAudio(final AudioViewHolder holder,
                           final AudioParameters model, int position) {
        boolean playing = playingPosition == position;
        // 0xFFE3E3E3 is an opaque light gray for the playing row; every other row is transparent.
        holder.itemView.setBackgroundColor(playing ? 0xFFE3E3E3 : Color.TRANSPARENT);

        holder.nameText.setText(model.getName());
        holder.durationText.setText(model.getDurationText() + " | " + StringUtils.formatFileSize(model.getSize()));

        holder.playView.setVisibility(playing ? View.VISIBLE : View.GONE);
        // Every row reads the shared player's position, but only the playing row shows it, since
        // playView is hidden elsewhere.
        final int progress = mediaPlayer.getCurrentPosition();
        holder.startText.setText(TimeFormatter.formatDuration(progress));
        holder.endText.setText(TimeFormatter.formatDuration(model.getDurationMs()));
        // Max and progress share one scale with seekTo, so a drag hands the thumb's value straight
        // to the player.
        holder.seekBar.setMax((int) model.getDurationMs());
        holder.seekBar.setProgress(progress);
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls report fromUser as false and are ignored, so a
                // rebind never seeks.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // While the player is paused, every row shows play and hides pause, whatever
        // playingPosition is.
        if (mediaPlayer.getState() == AudioPlayer.STATE_PAUSED) {
            holder.playButton.setVisibility(View.VISIBLE);
            holder.pauseButton.setVisibility(View.GONE);
        } else {
            holder.playButton.setVisibility(playingPosition == position ? View.GONE : View.VISIBLE);
            holder.pauseButton.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        }
        // The wave animates only on the player's row while it actually plays. While paused it
        // stays visible but still.
        holder.waveView.setPlaying(playingPosition == position && mediaPlayer.isPlaying());
        holder.waveView.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);

        // The checkbox and more handle swap with the multi-choice flag. The checked state is read
        // from checkedPaths by path on each bind.
        holder.checkBox.setVisibility(isMultiChoice() ? View.VISIBLE : View.GONE);
        holder.moreHandle.setVisibility(isMultiChoice() ? View.GONE : View.VISIBLE);
        holder.checkBox.setChecked(checkedPaths.contains(model.getPath()));
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox has already toggled itself by the time this runs, so its new state
                // is recorded before the optional child-click listener hears of it.
                updateChecked((CompoundButton) v, model);
                if (getOnItemChildClickListener() != null) {
                    getOnItemChildClickListener().onItemChildClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    public abstract void onItemClick(View view, AudioParameters model, int position);

    /**
     * Leaves playingPosition set, so a later play tap on that row resumes through start() instead
     * of reopening the file.
     */
    public void stopPlaying() {
        if (playingPosition > -1) {
            mediaPlayer.pause();
            notifyItemChanged(playingPosition, 2);
        }
    }

    /**
     * No rebind is requested here. Rows showing playback keep that look until they are next bound.
     */
    public void resetPlayback() {
        playingPosition = -1;
        mediaPlayer.release();
        progressTimer.stop();
    }

    /**
     * Changes only the index, without touching the player or requesting a rebind.
     */
    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    private void updateChecked(CompoundButton button, AudioParameters model) {
        // Ignored unless multi-choice is on. Adding checks for the path first, so each path
        // appears once; unchecking removes it.
        if (multiChoice && button != null && model != null) {
            try {
                if (button.isChecked()) {
                    if (!checkedPaths.contains(model.getPath())) {
                        checkedPaths.add(model.getPath());
                    }
                } else {
                    checkedPaths.remove(model.getPath());
                }
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * Select one item
     *
     * @param index  item index
     * @param update If update UI
     */
    public void selectItem(int index, boolean update) {
        // Works whatever multiChoice is. A null or already-selected path changes nothing, and the
        // row is rebound only when a path was added.
        final AudioParameters model = (AudioParameters) getItem(index);
        if (model != null && model.getPath() != null) {
            if (!checkedPaths.contains(model.getPath())) {
                checkedPaths.add(model.getPath());
                if (update) {
                    notifyItemChanged(index, 1);
                }
            }
        }
    }

    public ArrayList<String> getCheckedPaths() {
        // Returns the live list, so callers' changes alter the selection.
        return checkedPaths;
    }

    public void clearChecked() {
        checkedPaths.clear();
        // Rebinds every row so all checkboxes clear.
        notifyDataSetChanged();
    }

    public void setMultiChoice(boolean multiChoice) {
        // Stores the flag only; rows show or hide checkboxes on their next bind.
        this.multiChoice = multiChoice;
    }

    public boolean isMultiChoice() {
        return multiChoice;
    }

    private static class AudioViewHolder extends BaseAdapter.BaseViewHolder {
        private ImageView cover;
        private ImageView playButton;
        private ImageView pauseButton;
        private TextView nameText;
        private TextView durationText;
        private WaveView waveView;
        private CheckBox checkBox;
        private ImageView moreHandle;
        private View playView;
        private SeekBar seekBar;
        private TextView startText;
        private TextView endText;

        AudioViewHolder(View itemView) {
            super(itemView);
            cover = itemView.findViewById(R.id.img_cover);
            playButton = itemView.findViewById(R.id.btn_play);
            pauseButton = itemView.findViewById(R.id.btn_pause);
            nameText = itemView.findViewById(R.id.text_name);
            durationText = itemView.findViewById(R.id.text_duration);
            waveView = itemView.findViewById(R.id.mp_wave_view);
            checkBox = itemView.findViewById(R.id.mp_checkbox);
            moreHandle = itemView.findViewById(R.id.img_more_handle);
            playView = itemView.findViewById(R.id.play_view);
            seekBar = itemView.findViewById(R.id.audio_seek_bar);
            startText = itemView.findViewById(R.id.text_start);
            endText = itemView.findViewById(R.id.text_end);
        }
    }

    // Calls back once a second while running
    private static class PlayTickHandler extends Handler {
        private boolean running = false;
        private PlayTickHandler.Callback callback;

        PlayTickHandler(PlayTickHandler.Callback callback) {
            this.callback = callback;
        }

        void start() {
            running = true;
            // Calls handleMessage directly, so the first tick fires at once and later ones every
            // 1000 ms.
            handleMessage(new Message());
        }

        void stop() {
            // Clearing the flag as well as the queue means a tick already being handled schedules
            // nothing further.
            running = false;
            removeMessages(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops any queued tick first, so calling start() while running does not leave two
            // chains of ticks.
            removeMessages(0);
            if (running) {
                sendMessageDelayed(obtainMessage(0), 1000);
                callback.onTick();
            }
        }

        interface Callback {
            void onTick();
        }
    }
}
