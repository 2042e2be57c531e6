/*
 * Lists the video paths in the shared list Utils.VIDEOGALLARY in a one-column grid. Tapping an
 * item opens a non-cancelable menu whose buttons play, edit, rename, share or delete that video,
 * or just close the menu. Rename and delete change files on disk, then rebuild the list by
 * clearing it, rescanning rootpath/VEditor/Videos/ through Utils.listAllVideos and notifying the
 * adapter. Editing and the empty-list placeholder both start another activity and finish the
 * current one. Each handler reads the path by position at click time, so it sees the list as it is
 * then.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.adapter.VideoGallaryAdapter;
import melvinex.videomaker.slowmotion.videoeditor.cutter.dialog.MaterialDialog;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.SubStringBetween;

public class TabVideo extends Fragment {
    VideoGallaryAdapter listAdapter;
    public RecyclerView listView;
    public Utils utils = new Utils();
    /**
     * Confirmation dialog for delete. It is rebuilt on each MaterialDialogOpen call and kept in a
     * field so its own button handlers can dismiss it.
     */
    MaterialDialog mMaterialDialog;
    /**
     * Raw pixel size of the default display, recorded in onCreateView.
     */
    int screenWidth;
    int screenHeight;
    RelativeLayout cv_wc_screen;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View viewRoot = inflater.inflate(R.layout.tab_video, container, false);
        listView = viewRoot.findViewById(R.id.video_list);
        cv_wc_screen = viewRoot.findViewById(R.id.cv_wc_screen);
        listView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
        listAdapter = new VideoGallaryAdapter(getActivity(), Utils.VIDEOGALLARY, new VideoGallaryAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(TabVideo.this.getActivity(), R.style.CustomDialog);
                builder.setView(TabVideo.this.getActivity().getLayoutInflater().inflate(R.layout.dialog_video_menuoption, null));
                final AlertDialog menuDialog = builder.create();
                // Back presses and outside taps do not close the menu, so every button handler
                // below dismisses it itself.
                menuDialog.setCancelable(false);
                menuDialog.show();
                (menuDialog.findViewById(R.id.b1)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        menuDialog.dismiss();
                        TabVideo.this.playeractive(position);
                    }
                });
                (menuDialog.findViewById(R.id.b2)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        menuDialog.dismiss();
                        // Sets the shared flag, then launches the editor with the path under the
                        // extra "videofilename" and finishes the host activity.
                        Utils.forAct = true;
                        final Intent intent = new Intent(TabVideo.this.getActivity(), EditorActivity.class);
                        intent.putExtra("videofilename", Utils.VIDEOGALLARY.get(position));
                        TabVideo.this.startActivity(intent);
                        TabVideo.this.getActivity().finish();
                    }
                });
                (menuDialog.findViewById(R.id.b3)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        menuDialog.dismiss();
                        final String videosFolder = Utils.rootpath + "/VEditor/Videos/";
                        // The extension runs from the last dot, so ".../Videos/clip.mp4" gives
                        // ".mp4". It is added back to the new name, so the user edits only the
                        // base name.
                        final String extension = Utils.VIDEOGALLARY.get(position).substring(Utils.VIDEOGALLARY.get(position).lastIndexOf("."));
                        // oldName is what SubStringBetween returns between "/" and the extension.
                        // It prefills the text box and rebuilds the source path inside
                        // videosFolder.
                        final String oldName = SubStringBetween.subStringBetween(Utils.VIDEOGALLARY.get(position), "/", extension);
                        final AlertDialog.Builder renameBuilder = new AlertDialog.Builder(TabVideo.this.getActivity());
                        renameBuilder.setTitle(R.string.dia_renametxt);
                        renameBuilder.setMessage(R.string.enter_name);
                        final EditText editText = new EditText(TabVideo.this.getActivity());
                        editText.setText(oldName);
                        editText.setInputType(InputType.TYPE_CLASS_TEXT);
                        renameBuilder.setView(editText);
                        renameBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                // An empty entry does nothing: there is no rename, no toast and no
                                // rescan.
                                if (!editText.getText().toString().matches("")) {
                                    final File file = new File(videosFolder, editText.getText().toString() + extension);
                                    // a name already in use would replace that other video
                                    final boolean renamed = file.getName().equals(oldName + extension) || !file.exists() && new File(videosFolder, oldName + extension).renameTo(file);
                                    Toast.makeText(TabVideo.this.getActivity(), renamed ? R.string.rename_suc : R.string.error_something_goes_wrong, Toast.LENGTH_SHORT).show();
                                    // The list is rebuilt whatever the outcome. listAllVideos also
                                    // deletes any file of 256 bytes or less in that folder.
                                    Utils.VIDEOGALLARY.clear();
                                    Utils.listAllVideos(new File(Utils.rootpath + "/VEditor/Videos/"));
                                    TabVideo.this.listAdapter.notifyDataSetChanged();
                                    dialogInterface.cancel();
                                }
                            }
                        });
                        renameBuilder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialogInterface, final int which) {
                                dialogInterface.cancel();
                            }
                        });
                        renameBuilder.show();
                    }
                });
                (menuDialog.findViewById(R.id.b4)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        final Intent intent = new Intent(Intent.ACTION_SEND);
                        Uri uri;
                        if (Build.VERSION.SDK_INT > 23) {
                            uri = FileProvider.getUriForFile(TabVideo.this.getActivity(), TabVideo.this.getActivity().getApplicationContext().getPackageName() + ".fileprovider", new File(Utils.VIDEOGALLARY.get(position)));
                        } else {
                            uri = Uri.fromFile(new File(Uri.parse(Utils.VIDEOGALLARY.get(position)).getPath()));
                        }
                        intent.setType("video/*");
                        intent.putExtra(Intent.EXTRA_SUBJECT, TabVideo.this.getActivity().getResources().getString(R.string.app_name));
                        intent.putExtra(Intent.EXTRA_STREAM, uri);
                        // Wrapping the intent in a chooser lets the user pick the receiving app
                        // each time.
                        TabVideo.this.startActivity(Intent.createChooser(intent, "Share Video using"));
                        menuDialog.dismiss();
                    }
                });
                (menuDialog.findViewById(R.id.b5)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        menuDialog.dismiss();
                        // The video is deleted only after the positive button of the confirmation
                        // dialog.
                        TabVideo.this.MaterialDialogOpen(position);
                    }
                });
                (menuDialog.findViewById(R.id.b6)).setOnClickListener(new View.OnClickListener() {
                    public void onClick(final View view) {
                        menuDialog.dismiss();
                    }
                });
            }
        });
        listView.setAdapter(listAdapter);

        ViewCompat.setNestedScrollingEnabled(listView, true);
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        int variable = display.getWidth();
        this.screenWidth = variable;
        variable = display.getHeight();
        this.screenHeight = variable;

        if (this.screenWidth > variable) {
            variable = this.screenWidth;
            variable /= 2;
        }

        // As in the photo tab, the placeholder is shown only when the list is empty at view
        // creation.
        if (Utils.VIDEOGALLARY.size() > 0) {
            cv_wc_screen.setVisibility(View.GONE);
        } else {

            cv_wc_screen.setVisibility(View.VISIBLE);
        }


        cv_wc_screen.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View view) {
                startActivity(new Intent(TabVideo.this.getActivity(), GallaryActivity.class));
                TabVideo.this.getActivity().finish();
            }
        });

        return viewRoot;

    }

    /**
     * Passes the full path both as the video to play and as its title.
     */
    public void playeractive(int position) {
        Intent intent = new Intent(getActivity(), FinalVideoShareScreen.class);
        intent.putExtra("videoPath", Utils.VIDEOGALLARY.get(position));
        intent.putExtra("title", Utils.VIDEOGALLARY.get(position));
        startActivity(intent);
    }

    /**
     * Asks for confirmation before deleting the video at position. The dialog cannot be closed by
     * an outside tap, and its dismiss listener does nothing.
     */
    public void MaterialDialogOpen(final int position) {
        this.mMaterialDialog = new MaterialDialog(getActivity());
        this.mMaterialDialog.setTitle(R.string.dia_alert_title).setMessage(R.string.picker_confirm_to_delete).setPositiveButton(R.string.yes, new View.OnClickListener() {
            public void onClick(final View view) {
                mMaterialDialog.dismiss();
                // DeleteRecursive also handles a directory path, deleting its contents first. The
                // list is then cleared and rescanned so positions match the files left on disk.
                Utils.DeleteRecursive(new File(Utils.VIDEOGALLARY.get(position)));
                Utils.VIDEOGALLARY.clear();
                Utils.listAllVideos(new File(Utils.rootpath + "/VEditor/Videos/"));
                listAdapter.notifyDataSetChanged();
            }
        }).setNegativeButton(R.string.cancel, new View.OnClickListener() {
            public void onClick(final View view) {
                mMaterialDialog.dismiss();
            }
        }).setCanceledOnTouchOutside(false).setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(final DialogInterface dialogInterface) {
            }
        }).show();
    }
}
