package unnamed;

import android.database.Cursor;
import android.provider.BaseColumns;

public final class CursorUtils {
    private CursorUtils() {
    }

    /** The current row's _ID, as text. */
    public static String getId(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow(BaseColumns._ID));
    }
}
