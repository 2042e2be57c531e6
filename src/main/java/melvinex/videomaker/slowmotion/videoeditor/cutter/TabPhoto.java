/*
 * Shows the image paths in the shared list Utils.IMAGEGALLARY as a grid of ImageGallaryAdapter
 * cells, with the column count taken from the screen width. When the list is empty at view
 * creation, a placeholder view is shown instead. Tapping the placeholder opens GallaryActivity and
 * closes the current activity.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import melvinex.videomaker.slowmotion.R;
import melvinex.videomaker.slowmotion.videoeditor.cutter.adapter.ImageGallaryAdapter;

public class TabPhoto extends Fragment {
    ImageGallaryAdapter gridAdapter;
    RecyclerView gridView;
    RelativeLayout cv_wc_screen;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View viewRoot = inflater.inflate(R.layout.tab_photo, container, false);

        gridView = viewRoot.findViewById(R.id.gridView2);
        cv_wc_screen = viewRoot.findViewById(R.id.cv_wc_screen);
        // One column per 100dp of screen width, at most three
        int columnCount = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / (getResources().getDisplayMetrics().density * 100));
        // Example: 720 px wide at density 2 gives 720 / 200 = 3.6, truncated to 3. 480 px at
        // density 1 gives 4.8, truncated to 4 and then capped to 3.
        if (columnCount > 3) {
            columnCount = 3;
        }
        gridView.setLayoutManager(new GridLayoutManager(getActivity(), columnCount));
        gridAdapter = new ImageGallaryAdapter(getActivity(), Utils.IMAGEGALLARY);
        gridView.setAdapter(gridAdapter);

        ViewCompat.setNestedScrollingEnabled(gridView, true);

        // The placeholder's visibility is set only here, from the list size at the moment the view
        // is created.
        if (Utils.IMAGEGALLARY.size() > 0) {
            cv_wc_screen.setVisibility(View.GONE);
        } else {

            cv_wc_screen.setVisibility(View.VISIBLE);
        }


        cv_wc_screen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(TabPhoto.this.getActivity(), GallaryActivity.class));
                // Finishing the host activity keeps it off the back stack, so pressing Back in the
                // gallery does not return here.
                TabPhoto.this.getActivity().finish();
            }
        });

        return viewRoot;
    }
}
