/*
 * Uses SqliteDatabase with a BaseContactInfo entity. Each test opens a fresh file in a temp folder
 * and creates the table from the entity's own column definitions. One test round-trips fields
 * through ContentValues and Cursor, including Chinese text, an empty string and a long. The other
 * checks the one-transaction-at-a-time ticket rule and the return values on a closed database.
 */
package com.seltazo.sdk.bmtools.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.seltazo.sdk.bmtools.AppContext;
import com.seltazo.sdk.bmtools.entity.BaseContactInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SqliteDatabaseTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Contact builds its table schema from its own class, and open() uses that schema's
	 * columnDefinitions as the CREATE TABLE body.
	 */
	static class Contact extends BaseContactInfo {
		@Override
		protected TableInfo createTableInfo() {
			return buildTableSchema(Contact.class);
		}
	}

	private SqliteDatabase db;

	@Before
	public void open() {
		AppContext.setContext(RuntimeEnvironment.getApplication());
		db = new SqliteDatabase();
		assertTrue(db.openDatabase(tmp.getRoot() + "/contact.db", null, false));
		String columns = new Contact().createTableInfo().columnDefinitions;
		assertTrue(db.createTable(Contact.TABLE_NAME, "CREATE TABLE IF NOT EXISTS " + Contact.TABLE_NAME + " (" + columns + ")"));
	}

	private Contact load(String userName) {
		// Returns null when no row matches; the cursor is closed in either case.
		Cursor cursor = db.query(Contact.TABLE_NAME, null, "userName=?", new String[] { userName }, null, null, null);
		Contact c = null;
		if (cursor.moveToFirst()) {
			c = new Contact();
			c.fromCursor(cursor);
		}
		cursor.close();
		return c;
	}

	@Test
	public void entityRoundTripInTransaction() {
		Contact c = new Contact();
		c.userName = "tom";
		c.nickName = "小汤";
		c.setLvFirstString("北京");
		// The empty string must come back as "" rather than null.
		c.setLvSecondString("");
		c.setLvLong(42L);
		// A positive ticket opens the transaction, and passing the same ticket to endTransaction
		// returns 0.
		long ticket = db.beginDefaultTransaction();
		assertTrue(ticket > 0);
		assertTrue(db.insert(Contact.TABLE_NAME, null, c.toContentValues()) > 0);
		assertEquals(0, db.endTransaction(ticket));

		Contact read = load("tom");
		assertEquals("小汤", read.nickName);
		assertEquals("北京", read.getLvFirstString());
		assertEquals("", read.getLvSecondString());
		assertEquals(42L, read.getLvLong());

		read.nickName = "汤姆";
		assertEquals(1, db.update(Contact.TABLE_NAME, read.toContentValues(), "userName=?", new String[] { "tom" }));
		assertEquals("汤姆", load("tom").nickName);
		assertEquals(1, db.delete(Contact.TABLE_NAME, "userName=?", new String[] { "tom" }));
		assertEquals(null, load("tom"));
	}

	@Test
	public void guardsTransactionsAndClosedDatabase() {
		long ticket = db.beginDefaultTransaction();
		// Only one transaction may be open. A second begin returns -1. Ending with a wrong ticket
		// also returns -1 and leaves the transaction open, which is why the next end with the
		// right ticket still returns 0.
		assertEquals(-1, db.beginDefaultTransaction());
		assertEquals(-1, db.endTransaction(ticket + 1));
		assertEquals(0, db.endTransaction(ticket));
		assertFalse(db.inTransaction());
		assertTrue(db.dropTable(Contact.TABLE_NAME));
		// Dropping a table that is already gone returns false instead of throwing.
		assertFalse(db.dropTable(Contact.TABLE_NAME));

		db.close();
		// After close, insert returns -2 and rawQuery returns an empty cursor rather than null or
		// an exception.
		assertEquals(-2, db.insert(Contact.TABLE_NAME, null, new Contact().toContentValues()));
		Cursor empty = db.rawQuery("select * from " + Contact.TABLE_NAME, null);
		assertEquals(0, empty.getCount());
	}
}
