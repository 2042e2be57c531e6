/*
 * An in-memory ContentProvider that tests install and fill through add, after which the app's own
 * resolver calls reach it. Each operation maps the Uri to a table with table() and filters rows
 * with select(). query then sorts the matches and projects them into a MatrixCursor. insert also
 * registers a stream supplier, so opening a row's Uri reads the file named in its _data column.
 */
package melvinex.videomaker.slowmotion;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

/**
 * The host's MediaStore for tests: an in-memory table per Uri path (e.g. /external/video/media) under authority
 * "media"; "table/ID" addresses one row. Selections "col=? AND col2=N" match the args or the given value; a sort
 * order "col [ASC|DESC]" sorts by that column (missing values first, as SQLite does).
 */
public class TestMediaStore extends ContentProvider {
    /**
     * Keyed by Uri path without a trailing id; each row maps column names to values in insertion
     * order.
     */
    private final Map<String, List<Map<String, Object>>> tables = new HashMap<>();
    /**
     * One counter serves all tables, so ids are unique across the provider: the first insert gets
     * 1 and the next gets 2.
     */
    private long nextId = 1;

    /** Registers a fresh, empty provider for this test and returns it. */
    public static TestMediaStore install() {
        return Robolectric.setupContentProvider(TestMediaStore.class, "media");
    }

    /** Inserts a row of column, value pairs into the table through the app's resolver. */
    public static Uri add(Uri table, Object... pairs) {
        ContentValues values = new ContentValues();
        // Expects an even count of alternating String names and values; an odd count throws at
        // pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            values.putObject((String) pairs[i], pairs[i + 1]);
        }
        return RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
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
        // For "bucket_id=? AND _size=100" with args {"42"}, the terms are bucket_id=? and
        // _size=100. Each "?" takes the next arg in order, and a literal is used as written.
        String[] terms = selection == null || selection.trim().isEmpty() ? new String[0]
                : selection.split("(?i)\\s+AND\\s+");
        for (Map<String, Object> row : table(uri)) {
            // An id in the Uri limits matches to the row whose _id reads the same as text.
            boolean match = id == null || id.equals(String.valueOf(row.get("_id")));
            for (int i = 0, arg = 0; match && i < terms.length; i++) {
                String[] term = terms[i].split("=");
                String value = term[1].trim().equals("?") ? args[arg++] : term[1].trim();
                // Values are compared as text, so a stored Long 100 matches "100", and a missing
                // column matches only the text "null".
                match = String.valueOf(row.get(term[0].trim())).equals(value);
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
        if (sortOrder != null) {
            // For "date_added DESC", order[0] is the column and sign is -1, which also moves
            // missing values to the end.
            final String[] order = sortOrder.trim().split("\\s+");
            final int sign = order.length > 1 && order[1].equalsIgnoreCase("DESC") ? -1 : 1;
            Collections.sort(rows, new Comparator<Map<String, Object>>() {
                @SuppressWarnings("unchecked")
                public int compare(Map<String, Object> a, Map<String, Object> b) {
                    Comparable<Object> x = (Comparable<Object>) a.get(order[0]);
                    Object y = b.get(order[0]);
                    return sign * (x == null ? (y == null ? 0 : -1) : y == null ? 1 : x.compareTo(y));
                }
            });
        }
        if (projection == null) {
            // Without a projection, the columns are the first row's keys: _id first, then its
            // inserted columns in order. Rows lacking a column give null, and an empty result has
            // just _id.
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
        // rowUri is the table Uri with the id appended, for example .../media/1 for the first
        // insert.
        final Uri rowUri = ContentUris.withAppendedId(uri, id);
        // openInputStream on the row reads its "_data" file (the host's ParcelFileDescriptor path needs JDK opens).
        shadowOf(getContext().getContentResolver()).registerInputStreamSupplier(rowUri, new Supplier<InputStream>() {
            @Override
            public InputStream get() {
                try {
                    // The row is looked up again on each open, so a later change to _data is read.
                    // A deleted row makes get(0) throw, and the exception is rethrown unchecked.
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
        // removeAll uses map equality; the distinct _id keeps it from removing another row with
        // the same content.
        table(uri).removeAll(rows);
        return rows.size();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        List<Map<String, Object>> rows = select(uri, selection, args);
        for (Map<String, Object> row : rows) {
            // Changes the stored maps in place and can add new columns; like delete, it returns
            // the number of matched rows.
            for (String key : values.keySet()) {
                row.put(key, values.get(key));
            }
        }
        return rows.size();
    }
}
