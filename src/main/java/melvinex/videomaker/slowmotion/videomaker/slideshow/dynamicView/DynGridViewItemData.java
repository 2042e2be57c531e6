package melvinex.videomaker.slowmotion.videomaker.slideshow.dynamicView;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class DynGridViewItemData {
    // the image paths in grid order; DynGridView moves and removes them as the grid changes
    public static ArrayList<String> m_nImgRes = new ArrayList<String>();

    public int m_nWidth;
    public int m_nHeight;
    public int m_nPadding;
    public int m_nBackgroundRes;
    public int m_nId;
    public String m_szPath;
    public Bitmap m_bitmap; // shown as it is when given, else the image at m_szPath is loaded

    public DynGridViewItemData(int width, int height, int padding, int backgroundRes, ArrayList<String> imgRes,
                               int id, String path, ArrayList<String> createdBitmaps, Bitmap bitmap) {
        m_nWidth = width;
        m_nHeight = height;
        m_nPadding = padding;
        m_nBackgroundRes = backgroundRes;
        m_nImgRes = new ArrayList<String>(imgRes);
        m_nId = id;
        m_szPath = path;
        m_bitmap = bitmap;
    }
}
