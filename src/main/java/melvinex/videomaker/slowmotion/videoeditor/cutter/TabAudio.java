/*
 * Lists audio file paths from the shared Utils.AUDIOGALLARY list and plays a tapped one in a popup
 * dialog with seek bar, play/pause, time label and delete controls. Each tap creates a new
 * MediaPlayer and repoints the fragment's player, seek bar, button and label fields at the new
 * dialog, so those fields describe the most recently opened dialog. While playing,
 * startPlayProgressUpdater re-posts itself through the handler every second. Dismissing the dialog
 * clears those posts and releases the player. Deleting passes through a confirmation dialog that
 * removes the file and rebuilds the shared list from the audio folder.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.adapter.AudioGallaryAdapter;
import melvinex.videomaker.slowmotion.videoeditor.cutter.dialog.MaterialDialog;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.SubStringBetween;

public class TabAudio extends Fragment {
    /**
     * Seek bar of the open dialog; its max is the track duration, so its progress is in
     * milliseconds of playback.
     */
    public SeekBar audioplayer;
    ImageButton btnPlay;
    RelativeLayout cv_wc_screen;
    AudioGallaryAdapter listAdapter;
    RecyclerView listView;
    MaterialDialog mMaterialDialog;
    AudioManager manager;
    /**
     * Replaced on each tap and released when its dialog is dismissed, so it must not be used after
     * that.
     */
    public MediaPlayer mediaPlayer;
    public String remainTime;
    /**
     * True shows remaining time, false shows elapsed time; set from the parity of count.
     */
    boolean status;
    TextView txttime;
    /**
     * Kept on the fragment and never reset, so the chosen time display carries over to the next
     * dialog.
     */
    int count = 0;
    /**
     * Built without a looper argument, so ticks run on the thread that created the fragment, where
     * the views may be touched.
     */
    private final Handler handler = new Handler();
    public long startTime = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.tab_audio, container, false);

        this.listView = view.findViewById(R.id.audio_list);
        this.cv_wc_screen = view.findViewById(R.id.cv_wc_screen);
        this.listView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        this.listAdapter = new AudioGallaryAdapter(getActivity(), Utils.AUDIOGALLARY, new AudioGallaryAdapter.OnItemClickListener() {
            public void onItemClick(final int position) {
                TabAudio.this.manager = (AudioManager) TabAudio.this.getActivity().getSystemService(Context.AUDIO_SERVICE);
                TabAudio.this.getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // From API 24 the file is opened through a FileProvider content URI with authority
                // package name plus ".fileprovider"; getUriForFile throws IllegalArgumentException
                // if no provider with that authority covers the file's folder. Older versions use
                // a plain file URI.
                if(Build.VERSION.SDK_INT > 23){
                TabAudio.this.mediaPlayer = MediaPlayer.create(TabAudio.this.getActivity(), FileProvider.getUriForFile(TabAudio.this.getActivity(),
                        TabAudio.this.getActivity().getApplicationContext().getPackageName() + ".fileprovider", new File(Utils.AUDIOGALLARY.get(position))));
                }else{
                    TabAudio.this.mediaPlayer = MediaPlayer.create(TabAudio.this.getActivity(), Uri.fromFile(new File(Utils.AUDIOGALLARY.get(position))));
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(TabAudio.this.getActivity(), R.style.CustomDialog);
                View dialogView = TabAudio.this.getLayoutInflater().inflate(R.layout.dialog_audioplay, null);
                builder.setView(dialogView);
                final AlertDialog alertDialog = builder.create();
                alertDialog.show();
                String title = SubStringBetween.subStringBetween(Utils.AUDIOGALLARY.get(position), "/", ".");
                TextView txtAudioTitle = dialogView.findViewById(R.id.txtAudioTitle);
                ImageButton btndeleteaudio = dialogView.findViewById(R.id.btndeleteaudio);
                TabAudio.this.txttime = dialogView.findViewById(R.id.txttime);
                TabAudio.this.btnPlay = dialogView.findViewById(R.id.btnplay);

                if(Utils.AUDIOGALLARY.get(position) != null){
                    // A 25-character title shows its first 20 characters plus "...mp3"; titles of
                    // 20 or fewer characters are shown whole.
                    if (title.length() > 20) {
                        txtAudioTitle.setText(title.substring(0, 20) + "...mp3");
                    } else {
                        txtAudioTitle.setText(title);
                    }

                    TabAudio.this.audioplayer = dialogView.findViewById(R.id.seekBarAudio);
                    // MediaPlayer.create returns null when the file cannot be prepared, so the
                    // first call below throws NullPointerException, and the catch closes the
                    // dialog and shows an error toast.
                    try {
                        TabAudio.this.mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                        TabAudio.this.startTime = TabAudio.this.mediaPlayer.getCurrentPosition();
                        // A 90000 ms track gives a bar from 0 to 90000, keeping bar progress and
                        // player position in the same units.
                        TabAudio.this.audioplayer.setMax(TabAudio.this.mediaPlayer.getDuration());
                        TabAudio.this.mediaPlayer.start();
                        TabAudio.this.startPlayProgressUpdater();
                        TabAudio.this.btnPlay.setBackgroundResource(R.drawable.pause);

                        // Returning false lets the SeekBar still handle the touch and move its
                        // thumb; seekChange moves playback only while playing.
                        TabAudio.this.audioplayer.setOnTouchListener(new View.OnTouchListener() {
                            public boolean onTouch(View v, MotionEvent event) {
                                TabAudio.this.seekChange(v);
                                return false;
                            }
                        });

                        // A click while playing pauses playback, otherwise resumes it
                        TabAudio.this.btnPlay.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (TabAudio.this.mediaPlayer.isPlaying()) {
                                    TabAudio.this.mediaPlayer.pause();
                                    TabAudio.this.audioplayer.setProgress(TabAudio.this.mediaPlayer.getCurrentPosition());
                                    TabAudio.this.btnPlay.setBackgroundResource(R.drawable.playbtn);
                                    return;
                                }
                                TabAudio.this.mediaPlayer.start();
                                TabAudio.this.startPlayProgressUpdater();
                                TabAudio.this.btnPlay.setBackgroundResource(R.drawable.pause);
                            }
                        });

                        // Dismissing fires the dismiss listener below, which releases this player
                        // before the confirmation dialog opens.
                        btndeleteaudio.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                if (TabAudio.this.mediaPlayer.isPlaying()) {
                                    TabAudio.this.mediaPlayer.pause();
                                }
                                alertDialog.dismiss();
                                TabAudio.this.MaterialDialogOpen(position);
                            }
                        });

                        // Switches the time label between elapsed and remaining time
                        TabAudio.this.txttime.setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                // The first tap (count 1, odd) selects remaining time and the
                                // second (count 2) switches back to elapsed time; the label
                                // changes on the next one-second tick, not at once.
                                TabAudio.this.count++;
                                if (TabAudio.this.count % 2 != 0) {
                                    TabAudio.this.status = true;
                                } else {
                                    TabAudio.this.status = false;
                                }
                            }
                        });

                        // Returning true for every key skips the dialog's own back handling, so
                        // the back branch dismisses the dialog itself. Volume keys are applied to
                        // the music stream here, with the system volume UI shown.
                        alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    if (TabAudio.this.mediaPlayer.isPlaying()) {
                                        TabAudio.this.mediaPlayer.pause();
                                    }
                                    alertDialog.dismiss();
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                                    TabAudio.this.manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                                }
                                if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                                    TabAudio.this.manager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                                }
                                return true;
                            }
                        });

                        // however the dialog goes (back, outside touch, delete), its player stops for good
                        alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            public void onDismiss(DialogInterface dialog) {
                                // Pending ticks are dropped before release so none calls into a
                                // released player.
                                TabAudio.this.handler.removeCallbacksAndMessages(null);
                                TabAudio.this.mediaPlayer.release();
                            }
                        });
                    }catch (NullPointerException e){
                        alertDialog.dismiss();
                        Toast.makeText(TabAudio.this.getActivity(),TabAudio.this.getActivity().getResources().getString(R.string.error_audio_load_failed),Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        listView.setAdapter(this.listAdapter);
        ViewCompat.setNestedScrollingEnabled(this.listView, true);
        // Placeholder visibility is decided only here, from the list size when the view is
        // created.
        if (Utils.AUDIOGALLARY.size() > 0) {
            cv_wc_screen.setVisibility(View.GONE);
        } else {
            cv_wc_screen.setVisibility(View.VISIBLE);
        }

        cv_wc_screen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing the hosting activity means back does not return to this screen.
                TabAudio.this.startActivity(new Intent(TabAudio.this.getActivity(), GallaryActivity.class));
                TabAudio.this.getActivity().finish();
            }
        });
        return view;
    }

    /**
     * The confirmation can be closed only by its buttons, not by touching outside.
     */
    public void MaterialDialogOpen(final int position) {
        this.mMaterialDialog = new MaterialDialog(getActivity());
        this.mMaterialDialog.setTitle(R.string.dia_alert_title)
                .setMessage(R.string.picker_confirm_to_delete)
                .setPositiveButton(R.string.yes, new View.OnClickListener() {
                    public void onClick(View v) {
                        TabAudio.this.mMaterialDialog.dismiss();
                        if (Utils.AUDIOGALLARY.contains(Utils.AUDIOGALLARY.get(position))) {
                            // After the path is deleted, the shared list is cleared and refilled
                            // by scanning Utils.rootpath + "/VEditor/Audios/". The adapter was
                            // built with this same list object, so the list is changed in place
                            // before notifyDataSetChanged redraws the rows.
                            Utils.DeleteRecursive(new File(Utils.AUDIOGALLARY.get(position)));
                            Utils.AUDIOGALLARY.clear();
                            Utils.listAllAudios(new File(Utils.rootpath + "/VEditor/Audios/"));
                            TabAudio.this.listAdapter.notifyDataSetChanged();
                        }
                    }
                }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            public void onClick(View v) {
                TabAudio.this.mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialog) {
            }
        }).show();
    }

    /**
     * While paused, dragging moves only the bar, not playback.
     */
    public void seekChange(View v) {
        if (this.mediaPlayer.isPlaying()) {
            this.mediaPlayer.seekTo(((SeekBar) v).getProgress());
        }
    }

    /**
     * While playing, a tick is scheduled one second later that first calls this method again,
     * keeping the chain going, and then refreshes the label. Once playback has stopped, for
     * example at the end of the track, no tick is scheduled, the player is paused and the bar
     * returns to 0.
     */
    public void startPlayProgressUpdater() {
        this.audioplayer.setProgress(this.mediaPlayer.getCurrentPosition());
        if (this.mediaPlayer.isPlaying()) {
            this.handler.postDelayed(new Runnable() {
                public void run() {
                    TabAudio.this.startPlayProgressUpdater();
                    TabAudio.this.startTime = TabAudio.this.mediaPlayer.getCurrentPosition();
                    // Position minus duration is never positive; for example, 30000 - 90000 gives
                    // -60000 ms. Every minus is stripped from the formatted text and one is put in
                    // front, so the label carries a single leading minus whatever sign the
                    // formatter emits.
                    TabAudio.this.remainTime = Utils.milliSecondsToTimerReverse(TabAudio.this.mediaPlayer.getCurrentPosition() - TabAudio.this.mediaPlayer.getDuration());
                    String unsignedRemainTime = TabAudio.this.remainTime.replaceAll("-", "");
                    if (TabAudio.this.status) {
                        TabAudio.this.txttime.setText("-" + unsignedRemainTime);
                    } else {
                        TabAudio.this.txttime.setText(Utils.milliSecondsToTimer(TabAudio.this.startTime));
                    }
                    // Handles the track finishing between ticks by restoring the play icon.
                    if (!TabAudio.this.mediaPlayer.isPlaying()) {
                        TabAudio.this.btnPlay.setBackgroundResource(R.drawable.playbtn);
                    }
                }
            }, 1000);
            return;
        }
        this.mediaPlayer.pause();
        this.audioplayer.setProgress(0);
    }
}
