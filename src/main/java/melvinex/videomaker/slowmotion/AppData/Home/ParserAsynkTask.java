/*
 * Turns a JSON response string into a list of MediaObjects off the main thread and hands the list
 * back on the main thread through an AsyncResponse callback. The caller passes the raw text and
 * the delegate to the constructor, then executes the task. doInBackground parses the text, and
 * onPostExecute forwards the resulting list to delegate.processFinish. Items are produced only
 * when the top-level "code" field is the string "200". Otherwise, or when the text is not valid
 * JSON, the delegate receives an empty list.
 */
package melvinex.videomaker.slowmotion.AppData.Home;

import android.os.AsyncTask;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import melvinex.videomaker.slowmotion.AppData.SimpleClasses.Functions;

public class ParserAsynkTask extends AsyncTask<Void, Void, ArrayList<MediaObjects>>{

    String parseData;


    public ParserAsynkTask(String parseData, AsyncResponse delegate) {
        this.parseData = parseData;
        this.delegate = delegate;
    }

    public AsyncResponse delegate;


    /**
     * The caller implements this to receive the parsed list, which is delivered on the main
     * thread.
     */
    public interface AsyncResponse {
        void processFinish(ArrayList<MediaObjects> output);
    }


    @Override
    public ArrayList<MediaObjects> doInBackground(Void... voids) {
        ArrayList<MediaObjects> videoModelArrayList = new ArrayList<>();




        // Every exception is swallowed, so a failure partway keeps the items already added and
        // drops the rest. For example, a missing video_width on the third entry returns two items.
        try {
            JSONObject object = new JSONObject(parseData);

            // optString yields an empty string when "code" is absent, so a missing code is handled
            // like a non-200 code.
            if(object.optString("code").equals("200")){

                JSONArray array = object.getJSONArray("msg");

                for (int i=0; i < array.length(); i++){

                    JSONObject object1 = array.optJSONObject(i);

                    MediaObjects mediaObjects = new MediaObjects();
                    mediaObjects.fb_id = object1.optString("fb_id");

                    /////////////////////////////user info
                    JSONObject user_info_object = object1.optJSONObject("user_info");
                    // If user_info is absent, optJSONObject returns null and this dereference
                    // throws, ending parsing at this entry.
                    mediaObjects.username = user_info_object.optString("username");
                    // These fallbacks apply only when the key is absent. Username and verified
                    // fall back to empty strings instead.
                    mediaObjects.first_name = user_info_object.optString("first_name","Raftaar");
                    mediaObjects.last_name = user_info_object.optString("last_name","User");
                    mediaObjects.profile_pic = user_info_object.optString("profile_pic","null");
                    mediaObjects.verified = user_info_object.optString("verified");
                    

                    ////////////////////parse sound data
                    JSONObject sound = object1.optJSONObject("sound");
                    
                    // Sound is optional; without it, the sound fields keep their defaults.
                    if (sound != null){
                        mediaObjects.sound_id = sound.optString("id");
                        mediaObjects.sound_name = sound.optString("sound_name");
                        mediaObjects.sound_pic = sound.optString("thum");
                        JSONObject audio_path = sound.optJSONObject("audio_path");
                        // A sound object lacking audio_path throws here and stops parsing at this
                        // entry.
                        mediaObjects.sound_url_mp3 = audio_path.optString("mp3");
                        mediaObjects.sound_url_acc = audio_path.optString("acc");
                    }

                    /////////////////////count data
                    JSONObject count_object = object1.optJSONObject("count");
                    // Each count is read as a string and passed through Functions.GetSuffix before
                    // it is stored.
                    mediaObjects.like_count = Functions.GetSuffix(count_object.optString("like_count"));
                    mediaObjects.video_comment_count = Functions.GetSuffix(count_object.optString("video_comment_count"));
                    mediaObjects.views = Functions.GetSuffix(count_object.optString("view"));

                    mediaObjects.privacy_type = object1.optString("privacy_type");
                    mediaObjects.allow_comments = object1.optString("allow_comments");

                    mediaObjects.video_id = object1.optString("id");
                    mediaObjects.liked = object1.optString("liked");
                    mediaObjects.video_url = object1.optString("video");
                    // Unlike the optString reads, getInt throws when the value is missing or not
                    // numeric, which ends the loop.
                    mediaObjects.video_width = object1.getInt("video_width");
                    mediaObjects.video_height = object1.getInt("video_height");
                    mediaObjects.video_description = object1.optString("description");
                    mediaObjects.thum = object1.optString("thum");
                    mediaObjects.created_date = object1.optString("created");
                    videoModelArrayList.add(mediaObjects);
                }
            }
        }catch (Exception ignored){
        }
        return videoModelArrayList;
    }

    @Override
    public void onPostExecute(ArrayList<MediaObjects> mediaObjects) {
        super.onPostExecute(mediaObjects);
        // Runs on the main thread after doInBackground returns. The list passed on is never null,
        // though it may be empty.
        delegate.processFinish(mediaObjects);
    }

}
