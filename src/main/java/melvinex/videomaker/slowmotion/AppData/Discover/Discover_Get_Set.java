/*
 * Groups a title, a description string and a list of MediaObjects in package-private fields.
 */
package melvinex.videomaker.slowmotion.AppData.Discover;

import java.util.ArrayList;

import melvinex.videomaker.slowmotion.AppData.Home.MediaObjects;

public class Discover_Get_Set {
    String title;
    String discription;
    ArrayList<MediaObjects> arrayList;
}
