/*
 * Tests open named record stores after creating the J2MEProxy activity. They check that a record
 * survives closing and reopening its store, that setRecord replaces the whole record, and that a
 * missing record or store throws the RMS exceptions. Each test uses its own store name.
 */
package javax.microedition.rms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import c2ma.android.jojofashion2.installer.Ads.AppTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Records kept through SQLHelper, in the J2MEProxy activity's databases. */
@RunWith(AppTestRunner.class)
public class RecordStoreTest {
	@Before
	public void setUp() {
		Robolectric.buildActivity(c2ma.android.jojofashion2.installer.Ads.J2MEProxy.class).create();
	}

	@Test
	public void aRecordLastsAcrossClosingTheStore() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("jojorms", true);
		assertEquals(0, rs.getNumRecords());
		byte[] data = {9, 1, 2, 3, 4, 9};
		// addRecord stores the 4 bytes from offset 1, which are {1,2,3,4}, and the first id is 1.
		assertEquals(1, rs.addRecord(data, 1, 4));
		rs.closeRecordStore();
		rs = RecordStore.openRecordStore("jojorms", false);
		assertEquals(1, rs.getNumRecords());
		assertArrayEquals(new byte[] {1, 2, 3, 4}, rs.getRecord(1));
		// Writing 2 bytes from offset 0 replaces the whole record with the shorter {9,1}.
		rs.setRecord(1, data, 0, 2);
		rs.closeRecordStore();
		// Opening an existing store with create set to true keeps its records.
		assertArrayEquals(new byte[] {9, 1}, RecordStore.openRecordStore("jojorms", true).getRecord(1));
	}

	@Test
	public void aMissingRecordOrStoreThrows() throws Exception {
		RecordStore rs = RecordStore.openRecordStore("empty", true);
		try {
			rs.getRecord(1);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		try {
			// Record id 3 was never added, so setRecord throws as getRecord does.
			rs.setRecord(3, new byte[1], 0, 1);
			fail();
		} catch (InvalidRecordIDException expected) {
		}
		try {
			// Without create, a store name that was never made throws RecordStoreException.
			RecordStore.openRecordStore("never", false);
			fail();
		} catch (RecordStoreException expected) {
		}
		// GameResourceMgr.openRecord returns null for this store, which holds no record.
		assertNull(c2ma.android.jojofashion2.installer.Ads.GameResourceMgr.openRecord("empty"));
	}
}
