/*
 * Drives a RecyclerView list of audio items in which one row at a time is selected and previewed
 * with a single shared AudioPlayer. Row clicks, radio buttons and the play and pause buttons all
 * go through onItemAction. It updates playingPosition, drives the player and the tick handler, and
 * asks for the old and new rows to be redrawn with a payload. Payload redraws reach
 * updateItemView, which sets the highlight, buttons, seek bar and wave view without reloading the
 * cover. While playback ticks, ProgressHandler redraws the selected row each second.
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
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.libary.mediapicker.activity.AudioPlayer;
import com.android.libary.mediapicker.widget.WaveView;
import com.meldevex.mp3cutter.ringtonemaker.R;

import java.io.File;
import java.util.List;

public class MediaPickerAdapter extends BaseListAdapter<MediaItem> {
    private com.android.libary.mediapicker.glide.ImageLoader imageLoader;
    private ImageOptions requestOptions;
    /**
     * Adapter position of the selected row, or -1 when none. Every action sets it, including
     * pause, so it marks the selected row rather than only a playing one.
     */
    private int playingPosition = -1;
    /**
     * Shared by all rows, which is why opening a different row first stops the player in
     * onItemAction.
     */
    private final com.android.libary.mediapicker.activity.AudioPlayer player = new com.android.libary.mediapicker.activity.AudioPlayer();
    /**
     * Fires about once a second while playback is ticking. Each tick redraws the selected row with
     * payload 3, which takes the partial-update path in onBindPayloads. Any failure of the redraw
     * is swallowed so it cannot escape the handler's message loop.
     */
    private final ProgressHandler progressHandler = new ProgressHandler(new ProgressHandler.Callback() {
        @Override
        public void onTick() {
            try {
                notifyItemChanged(playingPosition, 3);
            } catch (Throwable ignored) {
            }
        }
    });


    public MediaPickerAdapter(Context context, com.android.libary.mediapicker.glide.ImageLoader imageLoader, ImageOptions requestOptions) {
        super(context);
        this.imageLoader = imageLoader;
        this.requestOptions = requestOptions;
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // The row is redrawn with payload 1 before playingPosition is cleared, since
                // clearing it first would make the redraw target -1. Ticks stop, and returning
                // true marks the error as handled.
                ToastUtils.show(getContext(), R.string.toast_codec_not_supported);
                notifyItemChanged(playingPosition, 1);
                progressHandler.cancel();
                playingPosition = -1;
                return true;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // With stable ids, the id is the file's last-modified time plus its length, so 1000 + 500
        // gives 1500. A missing file or a failing file call falls back to the path's hash, and an
        // item without a path falls back to its position.
        if (hasStableIds()) {
            MediaItem item = getItem(position);
            if (item != null && item.getPath() != null) {
                try {
                    File file = new File(item.getPath());
                    if (file.exists()) {
                        return file.lastModified() + file.length();
                    } else {
                        return item.getPath().hashCode();
                    }
                } catch (Throwable ignored) {
                    return item.getPath().hashCode();
                }
            }
            return position;
        } else {
            return super.getItemId(position);
        }
    }

    @Override
    public BaseAdapter.BaseViewHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.simple_media_picker_item, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        final MediaItem item = getItem(position);
        if (item != null) {
            final ItemViewHolder holder = (ItemViewHolder) viewHolder;
            // Only full binds load the cover; payload binds skip it.
            imageLoader.request().load(new com.android.libary.mediapicker.glide.AudioCoverModel(item.getPath()))
                    .apply(requestOptions).into(holder.imgCover);

            updateItemView(holder, item, position);

            // Play and pause share one listener and are told apart by view id. The position is
            // read at click time, not bind time, so it stays correct after rows move.
            View.OnClickListener onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemAction(v.getId(), viewHolder.getAdapterPosition(), item.getPath());
                }
            };
            holder.btnPlay.setOnClickListener(onClickListener);
            holder.btnPause.setOnClickListener(onClickListener);
        }
    }

    /**
     * The old position is saved before it is overwritten so that both rows can be redrawn.
     * Pressing play on the already selected row resumes the player instead of reopening the file;
     * a new row stops the player and opens path. Items with id Integer.MAX_VALUE only stop the
     * player.
     */
    private void onItemAction(int viewId, int position, String path) {
        int oldPosition = playingPosition;
        playingPosition = position;

        MediaItem item = getItem(position);
        if (item != null) {
            if (item.getId() == Integer.MAX_VALUE) {
                player.stop();
            } else if (viewId == R.id.btn_play) {
                if (oldPosition != playingPosition) {
                    player.stop();
                    player.open(path, false, true);
                    progressHandler.start();
                } else {
                    player.start();
                    progressHandler.start();
                }
            } else if (viewId == R.id.btn_pause) {
                player.pause();
                progressHandler.cancel();
            }

            // The old row is always redrawn, which covers play or pause on the same row. The new
            // row is redrawn only when it differs, so one tap never notifies a row twice.
            notifyItemChanged(oldPosition, 1);
            if (oldPosition != playingPosition) {
                notifyItemChanged(playingPosition, 2);
            }
        }
    }

    @Override
    public void onBindPayloads(BaseAdapter.BaseViewHolder holder, int position, List<Object> payloads) {
        // Any non-empty payload list, whatever it holds, gets the same partial redraw; an empty
        // list goes to the base class.
        if (!payloads.isEmpty()) {
            MediaItem item = getItem(position);
            if (item != null && holder instanceof ItemViewHolder) {
                updateItemView((ItemViewHolder) holder, item, position);
            }
        } else {
            super.onBindPayloads(holder, position, payloads);
        }
    }

    @Override
    public void onItemClick(RecyclerView.ViewHolder holder, View view, int position) {
        // Toggling the radio button and then acting as a play tap makes a row click select and
        // play that row, or resume it when it is already selected.
        super.onItemClick(holder, view, position);

        MediaItem item = getItem(position);
        if (item != null && holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).radioButton.toggle();
            onItemAction(R.id.btn_play, position, item.getPath());
        }
    }


    private void updateItemView(final ItemViewHolder holder, final MediaItem item, final int position) {
        boolean selected = playingPosition == position;
        holder.itemView.setBackgroundColor(selected ? 0xFFE3E3E3 : Color.TRANSPARENT);

        holder.textName.setText(item.getFileName());
        holder.textDuration.setText(item.getInfo());
        // Items with id Integer.MAX_VALUE show no duration and never show the player controls.
        holder.textDuration.setVisibility(item.getId() != Integer.MAX_VALUE ? View.VISIBLE : View.GONE);

        holder.playView.setVisibility((selected && item.getId() != Integer.MAX_VALUE) ? View.VISIBLE : View.GONE);

        // Every row reads the shared player's position, but only the selected row's play view is
        // visible.
        int playerPosition = player.getCurrentPosition();
        holder.textStart.setText(TimeFormatter.formatDuration(playerPosition));
        holder.textEnd.setText(TimeFormatter.formatDuration(item.getDuration()));
        holder.seekBar.setMax((int) item.getDuration());
        holder.seekBar.setProgress(playerPosition);
        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek, so the setProgress call made on each redraw does not move
                // the player.
                if (fromUser) {
                    player.seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        if (player.getState() != AudioPlayer.STATE_PLAYING) {
            holder.btnPlay.setVisibility(View.VISIBLE);
            holder.btnPause.setVisibility(View.GONE);
        } else {
            // Only the selected row swaps to the pause button while the player is playing.
            holder.btnPlay.setVisibility(playingPosition == position ? View.GONE : View.VISIBLE);
            holder.btnPause.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);
        }

        // The wave animates only in the selected row while the player reports playing, and it is
        // hidden in every other row.
        holder.waveView.setPlaying(playingPosition == position && player.isPlaying());
        holder.waveView.setVisibility(playingPosition == position ? View.VISIBLE : View.GONE);

        holder.radioButton.setChecked(playingPosition == position);
        holder.radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the holder's position at click time and then forwards the click to the item
                // listener, if one is set.
                int newPosition = holder.getAdapterPosition();
                onItemAction(R.id.btn_play, newPosition, item.getPath());
                if (getOnItemClickListener() != null) {
                    getOnItemClickListener().onItemClick(v, newPosition);
                }
            }
        });
    }

    /**
     * Does nothing when no row is selected; otherwise it pauses and redraws the selected row with
     * payload 2.
     */
    public void pause() {
        if (playingPosition > -1) {
            player.pause();
            notifyItemChanged(playingPosition, 2);
        }
    }

    /**
     * The selection is cleared and the player released without redrawing any rows.
     */
    public void stop() {
        playingPosition = -1;
        player.release();
        progressHandler.cancel();
    }

    /**
     * After starting or resuming the row, it requests a payload-free redraw, which onBindPayloads
     * passes to the base class.
     */
    public void play(int position, String path) {
        onItemAction(R.id.btn_play, position, path);
        notifyItemChanged(position);
    }

    private static class ItemViewHolder extends BaseAdapter.BaseViewHolder {
        private ImageView imgCover;
        private TextView textName;
        private TextView textDuration;
        private ImageView btnPlay;
        private ImageView btnPause;
        private WaveView waveView;
        private CompoundButton radioButton;
        private View playView;
        private SeekBar seekBar;
        private TextView textStart;
        private TextView textEnd;

        ItemViewHolder(View itemView) {
            super(itemView);

            imgCover = itemView.findViewById(R.id.img_cover);
            btnPlay = itemView.findViewById(R.id.btn_play);
            btnPause = itemView.findViewById(R.id.btn_pause);
            textName = itemView.findViewById(R.id.text_name);
            textDuration = itemView.findViewById(R.id.text_duration);
            waveView = itemView.findViewById(R.id.mp_wave_view);
            radioButton = itemView.findViewById(R.id.mp_radio_button);
            playView = itemView.findViewById(R.id.play_view);
            seekBar = itemView.findViewById(R.id.audio_seek_bar);
            textStart = itemView.findViewById(R.id.text_start);
            textEnd = itemView.findViewById(R.id.text_end);
        }
    }

    /**
     * Message-driven ticker: start runs the first tick at once, and each tick posts the next
     * message with what 0, one second later. cancel drops the pending message, and the playing
     * flag makes repeated start or cancel calls do nothing.
     */
    private static class ProgressHandler extends Handler {
        interface Callback {
            void onTick();
        }

        private boolean playing = false;
        private Callback callback;

        ProgressHandler(Callback callback) {
            this.callback = callback;
        }

        void start() {
            if (!playing) {
                playing = true;
                handleMessage(new Message());
            }
        }

        void cancel() {
            if (playing) {
                playing = false;
                removeMessages(0);
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Removing any pending message first keeps at most one tick queued, even when start
            // calls this directly.
            removeMessages(0);
            if (playing) {
                sendMessageDelayed(obtainMessage(0), 1000);
                callback.onTick();
            }
        }
    }

    public int getPlayingPosition() {
        return playingPosition;
    }
}
