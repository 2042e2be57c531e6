/*
 * Shows image file paths as a grid of square cells loaded with Glide, and a tap opens a dialog for
 * one image with share and delete buttons. Cell size comes from the screen width on each bind, and
 * the dialog size from the current display on each tap. JPEG and PNG files open in a ZoomImageView
 * and GIFs in a plain ImageView through Glide. Deleting removes the MediaStore row and the file,
 * rebuilds the static Utils.IMAGEGALLARY list by rescanning the images folder and refreshes the
 * whole adapter.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.Utils;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.SubStringBetween;
import melvinex.videomaker.slowmotion.videoeditor.cutter.ffmpeg.ZoomImageView;

public class ImageGallaryAdapter extends RecyclerView.Adapter<ImageGallaryAdapter.ViewHolder> {
    /**
     * Dialog height in pixels, recomputed on each tap before the dialog window is sized.
     */
    int ManualHeight;
    public Activity vContext;
    /**
     * Paths read by binding and counting; the constructor stores the caller's list as given.
     */
    ArrayList<String> imagegallary;

    protected class ViewHolder extends RecyclerView.ViewHolder {

        public ImageView image;

        public ViewHolder(ImageGallaryAdapter imageGallaryAdapter, View view) {
            super(view);
            this.image = view.findViewById(R.id.image);
        }
    }

    public ImageGallaryAdapter(Activity activity, ArrayList<String> imagegallaryvalue) {
        super();
        this.vContext = activity;
        this.imagegallary = imagegallaryvalue;
    }

    @Override
    public ImageGallaryAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new ViewHolder(this, this.vContext.getLayoutInflater().inflate(R.layout.layout_images, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(final ImageGallaryAdapter.ViewHolder viewHolder, final int position) {
        int screenWidthPixels = (int) ((float) (vContext.getResources().getDisplayMetrics().widthPixels));
        // Column count is how many 100dp columns fit across the screen, capped at 3. A 1080px-wide
        // screen at density 3.0 gives 1080 / 300 = 3.6, truncated to 3, so each cell is 1080 / 3 =
        // 360px square.
        int columnCount = (int) (vContext.getWindowManager().getDefaultDisplay().getWidth() / (vContext.getResources().getDisplayMetrics().density * 100.0f));
        if (columnCount > 3) {
            columnCount = 3;
        }
        viewHolder.image.requestLayout();
        viewHolder.image.getLayoutParams().height = (screenWidthPixels / columnCount);
        viewHolder.image.getLayoutParams().width = (screenWidthPixels / columnCount);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The overlay drawable fills the cell until Glide finishes loading the path.
        Glide.with(this.vContext).load(this.imagegallary.get(position)).placeholder(R.drawable.overlay).into(viewHolder.image);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                int width = ImageGallaryAdapter.this.vContext.getWindowManager().getDefaultDisplay().getWidth();
                int height = ImageGallaryAdapter.this.vContext.getWindowManager().getDefaultDisplay().getHeight();
                // Landscape uses width / 2.1 and portrait uses height / 1.5. A 1080 x 2340
                // portrait screen gives a dialog 1560px high and 1070px wide.
                if (width > height) {
                    ManualHeight = (int) (width / 2.1d);
                } else {
                    ManualHeight = (int) (height / 1.5d);
                }
                final Dialog dialog = new Dialog(ImageGallaryAdapter.this.vContext);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_photo);
                // Non-cancelable, so back and outside touches do not close it through cancel; the
                // key listener set below closes it on back.
                dialog.setCancelable(false);
                dialog.show();
                dialog.getWindow().setLayout(width - 10, ManualHeight);
                String name = SubStringBetween.subStringBetween(imagegallary.get(position), "/", ".");
                final TextView textTitle = dialog.findViewById(R.id.txtImageTitle);
                ImageButton imageShare = dialog.findViewById(R.id.imgShare);
                ImageButton imageDelete = dialog.findViewById(R.id.btndeleteImage);
                final Uri imageUri = Uri.parse(imagegallary.get(position));
                // Titles over 20 chars keep the first 20 plus "...", 23 chars in total.
                if (name.length() > 20) {
                    textTitle.setText(name.substring(0, 20) + "...");
                } else {
                    textTitle.setText(name);
                }
                // The extension is the text after the last '.', and the contains tests are
                // case-sensitive. Any extension that matches neither branch leaves both image
                // views as the layout set them.
                String extension = imageUri.toString().substring(imageUri.toString().lastIndexOf(".") + 1);
                if (extension.contains("jpeg") || extension.contains("png") || extension.contains("jpg")) {
                    ZoomImageView zoomImageView = dialog.findViewById(R.id.imgView);
                    zoomImageView.setVisibility(View.VISIBLE);
                    zoomImageView.setImageURI(imageUri);
                } else if (extension.contains("gif")) {
                    ImageView imageView = dialog.findViewById(R.id.imgViewgif);
                    imageView.setVisibility(View.VISIBLE);
                    Glide.with(ImageGallaryAdapter.this.vContext).load(imagegallary.get(position)).placeholder(R.drawable.overlay).into(imageView);
                }
                imageShare.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_SUBJECT, ImageGallaryAdapter.this.vContext.getResources().getString(R.string.app_name));
                        intent.setType("image/*");
                        // imageUri.getPath() turns the parsed string back into a file path for
                        // FileProvider, whose authority has to match the provider declared for the
                        // app.
                        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(ImageGallaryAdapter.this.vContext, "melvinex.videomaker.slowmotion.fileprovider", new File(imageUri.getPath())));
                        ImageGallaryAdapter.this.vContext.startActivity(Intent.createChooser(intent, "Share Image using"));
                    }
                });
                imageDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Works on the static Utils.IMAGEGALLARY rather than this adapter's
                        // imagegallary, so the adapter shows the rebuilt data only if both name
                        // the same list object.
                        if (Utils.IMAGEGALLARY.contains(Utils.IMAGEGALLARY.get(position))) {
                            // The MediaStore row is matched by its _data column against the path
                            // and removed before the file itself is deleted. The list is then
                            // emptied and Utils.listAllFiles rescans rootpath/VEditor/Images/.
                            // notifyDataSetChanged redraws every cell because all later positions
                            // can shift.
                            vContext.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "_data=?", new String[]{Utils.IMAGEGALLARY.get(position)});
                            Utils.DeleteRecursive(new File(Utils.IMAGEGALLARY.get(position)));
                            Utils.IMAGEGALLARY.clear();
                            Utils.listAllFiles(new File(Utils.rootpath + "/VEditor/Images/"));
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                });
                dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                        // Every key is consumed: back closes the dialog, and any other key is
                        // swallowed with no effect.
                        if (keyCode != KeyEvent.KEYCODE_BACK) {
                            return true;
                        }
                        dialog.dismiss();
                        return true;
                    }
                });
            }
        });
    }

    @Override
    public int getItemCount() {
        return this.imagegallary.size();
    }
}
