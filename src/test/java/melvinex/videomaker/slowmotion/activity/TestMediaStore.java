package melvinex.videomaker.slowmotion.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The host's MediaStore for tests: an in-memory table per Uri path (e.g. /external/video/media) under authority
 * "media"; "table/ID" addresses one row. Selections of the form "col=? AND col2=?" are matched against the args.
 */
public class TestMediaStore extends ContentProvider {
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    private long nextId = 1;

    /** Registers a fresh, empty provider for this test and returns it. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private List<Map<String, Object>> table(Uri uri) {
        String path = uri.getPath();
        if (uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")) {
            path = path.substring(0, path.lastIndexOf('/'));
        }
        List<Map<String, Object>> rows = tables.get(path);
        if (rows == null) {
            rows = new ArrayList<>();
            tables.put(path, rows);
        }
        return rows;
    }

    private List<Map<String, Object>> select(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> out = new ArrayList<>();
        String id = uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+")
                ? uri.getLastPathSegment() : null;
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0]
                : selection.split("(?i)\\s+AND\\s+");
        for (Map<String, Object> row : table(uri)) {
            boolean match = id == null || id.equals(String.valueOf(row.get("_id")));
            for (int i = 0; match && i < terms.length; i++) {
                String column = terms[i].split("=")[0].trim();
                match = String.valueOf(row.get(column)).equals(args[i]);
            }
            if (match) {
                out.add(row);
            }
        }
        return out;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        if (projection == null) {
            projection = rows.isEmpty() ? new String[]{"_id"} : rows.get(0).keySet().toArray(new String[0]);
        }
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                values[i] = row.get(projection[i]);
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Map<String, Object> row = new LinkedHashMap<>();
        long id = nextId++;
        row.put("_id", id);
        for (String key : values.keySet()) {
            row.put(key, values.get(key));
        }
        table(uri).add(row);
        final Uri rowUri = ContentUris.withAppendedId(uri, id);
        // openInputStream on the row reads its "_data" file (the host's ParcelFileDescriptor path needs JDK opens).
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(rowUri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    return new FileInputStream(String.valueOf(select(rowUri, null, null).get(0).get("_data")));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        return rowUri;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        for (Map<String, Object> row : rows) {
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return rows.size();
    }
}
