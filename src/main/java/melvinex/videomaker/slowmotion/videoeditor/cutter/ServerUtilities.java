/*
 * Registers an email and registration ID with a remote endpoint using a form-encoded HTTP POST.
 * register retries only when post throws IOException, up to five attempts with a doubling delay.
 * post sends the body, reads a 200 response through readStream, and sets the FCM_REG flag in the
 * MY_PREFS preferences when the JSON code is 1.
 */
package melvinex.videomaker.slowmotion.videoeditor.cutter;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import melvinex.videomaker.slowmotion.R;

public final class ServerUtilities {

    /**
     * Mode passed to getSharedPreferences; 0 is Context.MODE_PRIVATE.
     */
    public static int prefMode = 0;
    public static String MY_PREFS = "MY_PREFS";
    private static final Random random = new Random();

    static void register(final Context context, final String name, final String regId) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("emailid", name);
        params.put("regId", regId);
        params.put("fcmtype", "1");

        // The first delay is 2000–2999 ms and doubles after each failure, for example 2500, 5000,
        // 10000 and 20000 ms before attempts two to five. There is no sleep after the fifth
        // failure.
        long backoff = 2000 + random.nextInt(1000);

        // post catches RuntimeExceptions itself, so those end the loop as if the attempt had
        // worked.
        for (int i = 1; i <= 5; i++) {
            try {
                post("https://register.example/videoeditor/api/register_user", params, context);
                return;
            } catch (IOException e) {
                if (i == 5) {
                    break;
                }
                try {
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Restores the interrupt flag and stops retrying.
                    Thread.currentThread().interrupt();
                    return;
                }
                backoff *= 2;
            }
        }
    }

    private static void post(String endpoint, Map<String, String> params, Context context)
            throws IOException {
        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // Turns the checked MalformedURLException into an unchecked one, which register
            // doesn't retry.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            String value = param.getValue();
            // Builds key=value pairs joined by '&', URL-encoding each value; for example "a b"
            // becomes "a+b". A null value is appended as the text "null".
            bodyBuilder.append(param.getKey())
                    .append('=')
                    .append(value == null ? null : URLEncoder.encode(value, "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // The fixed length must equal the number of bytes written below, or the request fails.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded;charset=UTF-8");

            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();

            int status = conn.getResponseCode();
            if (status == HttpURLConnection.HTTP_OK) {
                String response = readStream(new BufferedInputStream(conn.getInputStream()));
                try {
                    JSONObject jsonData = new JSONObject(response);
                    // optInt returns 0 when "code" is missing or isn't a number, so only an
                    // explicit 1 sets the flag.
                    int code = jsonData.optInt("code");
                    if (code == 1) {
                        SharedPreferences.Editor editor = context.getSharedPreferences(MY_PREFS, prefMode).edit();
                        editor.putBoolean(context.getString(R.string.FCM_REG), true);
                        editor.commit();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Any non-200 status becomes an IOException, which register retries. A 200 with
            // unparsable JSON is only printed and counts as done.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Reads one byte at a time and decodes with the default charset. An IOException yields "",
     * which then fails JSON parsing in post.
     */
    private static String readStream(InputStream is) {
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            int i = is.read();
            while (i != -1) {
                bo.write(i);
                i = is.read();
            }
            return bo.toString();
        } catch (IOException e) {
            return "";
        }
    }

}
