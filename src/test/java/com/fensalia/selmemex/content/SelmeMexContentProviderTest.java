/*
 * Tests the content provider through the application's ContentResolver. They cover the users
 * table's MIME type, inserting, bulk inserting, querying, updating and deleting rows, and the
 * change notifications that follow writes. They also check that unknown paths are refused and that
 * a bulk insert is all-or-nothing while skipping conflicting rows. firstNames reads the table back
 * in id order, so each test checks the outcome as one string. Each test expects to start with an
 * empty table, since its first insert gets id 1.
 */
package com.fensalia.selmemex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelmeMexContentProviderTest {

    private static final Uri USERS = UserColumns.CONTENT_URI;
    private ContentResolver resolver;

    @Before
    public void setUp() {
        resolver = RuntimeEnvironment.getApplication().getContentResolver();
    }

    private static ContentValues user(String email, String first) {
        ContentValues cv = new ContentValues();
        cv.put(UserColumns.EMAIL, email);
        cv.put(UserColumns.FIRST_NAME, first);
        return cv;
    }

    /**
     * Returns the first names in id order, joined by spaces; trim drops the trailing space, and an
     * empty table gives "".
     */
    private String firstNames() {
        StringBuilder names = new StringBuilder();
        try (Cursor c = resolver.query(USERS, new String[]{UserColumns.FIRST_NAME}, null, null,
                UserColumns.ID)) {
            while (c.moveToNext()) {
                names.append(c.getString(0)).append(' ');
            }
        }
        return names.toString().trim();
    }

    @Test
    public void usersRowsThroughTheResolver() {
        assertEquals(UserColumns.CONTENT_TYPE, resolver.getType(USERS));
        Uri ann = resolver.insert(USERS, user("ann@example.org", "Ann"));
        // The first row in an empty table gets id 1.
        assertEquals(Uri.withAppendedPath(USERS, "1"), ann);
        assertEquals(2, resolver.bulkInsert(USERS, new ContentValues[]{
                user("bob@example.org", "Bob"), user("cy@example.org", "Cy")}));
        assertEquals("Ann Bob Cy", firstNames());

        ContentValues rename = new ContentValues();
        rename.put(UserColumns.FIRST_NAME, "Rob");
        // Cleared so that indexes 0 and 1 belong to the update and the delete.
        shadowOf(resolver).getNotifiedUris().clear();
        assertEquals(1, resolver.update(USERS, rename, "email = ?", new String[]{"bob@example.org"}));
        assertEquals(USERS, shadowOf(resolver).getNotifiedUris().get(0).uri);
        assertEquals(1, resolver.delete(USERS, "id = ?", new String[]{ann.getLastPathSegment()}));
        assertEquals(USERS, shadowOf(resolver).getNotifiedUris().get(1).uri);
        assertEquals("Rob Cy", firstNames());
    }

    @Test
    public void unknownUrisAreRefused() {
        Uri other = Uri.parse("content://" + SelmeMexContentProvider.AUTHORITY + "/words");
        assertThrows(IllegalArgumentException.class, () -> resolver.getType(other));
        assertThrows(IllegalArgumentException.class, () -> resolver.query(other, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(other, user("a@b.org", "A")));
        // Unlike getType, query and insert, update and delete report an unknown path by returning
        // -1 instead of throwing.
        assertEquals(-1, resolver.update(other, user("a@b.org", "A"), null, null));
        assertEquals(-1, resolver.delete(other, null, null));
    }

    @Test
    public void bulkInsertIsOneTransactionAndConflictsAreIgnored() {
        Uri ann = resolver.insert(USERS, user("ann@example.org", "Ann"));
        ContentValues again = user("ann2@example.org", "Annie");
        // Reusing an existing id forces a conflict; the insert returns null instead of throwing.
        again.put(UserColumns.ID, Integer.parseInt(ann.getLastPathSegment()));
        assertNull(resolver.insert(USERS, again));

        ContentValues bad = user("x@example.org", "X");
        bad.put("no_such_column", 1);
        // The unknown column makes SQLite throw, and the valid row before it must be rolled back
        // too, so only the first row remains.
        assertThrows(SQLiteException.class, () -> resolver.bulkInsert(USERS,
                new ContentValues[]{user("bob@example.org", "Bob"), bad}));
        assertEquals("Ann", firstNames());

        shadowOf(resolver).getNotifiedUris().clear();
        // The conflicting row is skipped while the new row is kept, and the whole batch sends a
        // single notification.
        resolver.bulkInsert(USERS, new ContentValues[]{user("bob@example.org", "Bob"), again});
        assertEquals("Ann Bob", firstNames());
        assertEquals(1, shadowOf(resolver).getNotifiedUris().size());
        assertEquals(USERS, shadowOf(resolver).getNotifiedUris().get(0).uri);
    }
}
