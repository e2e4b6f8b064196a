/*
 * Wraps one MIDP record store kept in a field: open must succeed before close, writeRecords or
 * readRecord can use it. Every method swallows exceptions, so failure shows only as open returning
 * false or readRecord returning "0".
 */
import javax.microedition.rms.RecordStore;

public class RecordStoreHelper {
	private RecordStore store = null;

	public boolean open(String recordStoreName, boolean flgCreate) {
		try {
			store = RecordStore.openRecordStore(recordStoreName, flgCreate);
			return true;
		} catch (Exception e) {
		}
		return false;
	}

	public void close() {
		try {
			store.closeRecordStore();
		} catch (Exception re) {
		}
	}

	public void delete(String recordStoreName) {
		// listRecordStores returns null when the suite owns no stores, so deletion is skipped
		// then.
		if (RecordStore.listRecordStores() == null) {
		} else {
			try {
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception re) {
			}
		}
	}

	public void writeRecords(String[] aRecords) {
		try {
			byte[] bTemp = null;
			for (int iCnt = 0; iCnt < aRecords.length; iCnt++) {
				bTemp = aRecords[iCnt].getBytes();
				store.addRecord(bTemp, 0, bTemp.length);
			}
		} catch (Exception re) {
		}
	}

	//numRecord >0		
	public String readRecord(int numRecord) {
		// A record longer than 100 bytes makes getRecord throw, so the read falls through to "0".
		byte[] bTemp = new byte[100];
		int numer = 0;

		try {

			if (numRecord > 0)
			{
				numer = store.getRecord(numRecord, bTemp, 0);
			} else {

				return "0";
			}
			return new String(bTemp, 0, numer);
		} catch (Exception re) {
		}
		return "0";
	}
}
