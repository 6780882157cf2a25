package unnamed;

import Main.MORANGE;

import java.util.Vector;

import javax.microedition.rms.RecordStoreFullException;

import multime.MultiME;

// keeps record headers and record data in two separate record files
public final class DataRecordStore {
	private RecordFile headerStore;
	private RecordFile dataStore;

	static {
		MultiME.classLoaded( "DataRecordStore" );
	}

	/**
	 * The header file gets the suffix "hdr" and the data file "dat", and both use the same
	 * password.
	 */
	public DataRecordStore( String name, String password ) {
		headerStore = new RecordFile( name + "hdr" );
		dataStore = new RecordFile( name + "dat" );

		headerStore.setGroup( password );
		dataStore.setGroup( password );
	}

	/**
	 * getHeaderId() is the header record id. Any exception is logged and gives false, and the header
	 * lock is released on both paths because the catch absorbs it.
	 */
	public final synchronized boolean updateRecordHeader( BufferSink recite ) {
		boolean ok = true;
		lockHeader();
		try {
			byte[] headerdata = recite.getHeader();
			headerStore.write( recite.getHeaderId(), headerdata );
		} catch ( Exception e ) {
			ok = false;
			MORANGE.instance.logger.log( "updateRecordHeader: " + e );
		}
		unlockHeader();
		return ok;
	}

	/**
	 * A length of 0 or less means no header was stored yet, so the record is added instead of
	 * updated.
	 */
	public final synchronized int updateRecord( BufferSink recite, Vector vPreferDeleted ) {
		if ( recite.getHeaderId() <= 0 ) {
			// record was not yet stored -> add
			return addRecord( recite, vPreferDeleted );
		}

		byte[] headerdata = recite.getHeader();
		byte[] data = recite.getBuffer();

		try {
			if ( !dataStore.write( recite.getDataId(), data ) ) {
				// could not overwrite; add as a new data record
				recite.setDataId( dataStore.add( data ) );
				// prepare headerdata
				headerdata = recite.getHeader();
			}
			// The header is written last so that it carries the data id that was actually used.
			headerStore.write( recite.getHeaderId(), headerdata );
		} catch ( RecordStoreFullException e ) {
			MORANGE.instance.logger.log( "updateRecord: " + e + " (" + data.length + " bytes)" );
			// The old header and data are deleted first, so the retry adds both under new ids.
			deleteRecord( recite );
			return retryAddRecord( recite, headerdata, data, vPreferDeleted );
		}

		return recite.getHeaderId();
	}

	public synchronized final int[] getRecordIds() {
		return headerStore.listIds();
	}

	/**
	 * Deletes the last non-null entry of vPreferDeleted that is not toStore and removes it from
	 * the vector, so the caller can try again. For [A, null, toStore] it deletes A. Returns false
	 * when the vector is null or empty, or holds nothing but nulls and toStore.
	 */
	private boolean freeUpSpace( Vector vPreferDeleted, BufferSink toStore ) {
		BufferSink smallestRec = null;

		if ( vPreferDeleted != null && !vPreferDeleted.isEmpty() ) {
			if ( vPreferDeleted.size() == 1 && vPreferDeleted.elementAt( 0 ) == toStore ) {
				return false;// we are deleting ourselves;
			}

			int index = vPreferDeleted.size() - 1;

			// find the last entry that is neither empty nor the record being stored
			while ( ( smallestRec = (BufferSink) vPreferDeleted.elementAt( index ) ) == null
					|| smallestRec == toStore ) {
				if ( index == 0 ) {
					// we are the only record here, or we are deleting ourselves
					// either way return failure
					return false;
				}
				--index;
			}
			if ( smallestRec == null || smallestRec == toStore ) {
				return false;
			}
			// size() is only logged; its exceptions are ignored so the deletion still goes ahead.
			try {
				MORANGE.instance.logger.log( "freeUpSpace before: " + dataStore.size() );
			} catch ( Exception ex ) {
			}
			deleteRecord( smallestRec );
			try {
				MORANGE.instance.logger.log( "freeUpSpace after: " + dataStore.size() );
			} catch ( Exception ex ) {
			}
			vPreferDeleted.removeElementAt( index );
			MORANGE.instance.logger.log( "Deleted record at " + smallestRec.getHeaderId()
					+ " to free up space." );
			return true;
		}
		return false;
	}

	/**
	 * Loops until both adds succeed or freeUpSpace finds nothing more to delete; in that case the
	 * user is told and the loop ends.
	 */
	private int retryAddRecord( BufferSink recite, byte[] headerdata, byte[] data,
								Vector vPreferDeleted ) {
		boolean success = false;
		recite.setDataId( -1 );
		recite.setHeaderId( -1 );
		while ( !success ) {
			success = true;
			try {
				// The data is added once; a retry after a full header store adds only the header.
				if ( recite.getDataId() <= 0 ) {
					recite.setDataId( dataStore.add( data ) );
				}
				// The header is read after setDataId, so it holds the new data id.
				headerdata = recite.getHeader();
				recite.setHeaderId( headerStore.add( headerdata ) );
			} catch ( javax.microedition.rms.RecordStoreFullException rfs ) {
				success = false;
				MORANGE.instance.logger.log( "addRecord: " + rfs + " (" + data.length + " bytes)" );
				if ( !freeUpSpace( vPreferDeleted, recite ) ) {
					success = true;
					// Stop trying
					CanvasScreen.instance.currentScreen.hideProgress();
					CanvasScreen.instance.currentScreen
							.showMessage( Strings.lookup( "No more storage space. Please delete some old data." ),
									1 );
				}
			}
		}
		return recite.getHeaderId();
	}

	/**
	 * Order matters: the header is read only after setDataId, so it holds the new data id.
	 */
	public final synchronized int addRecord( BufferSink recite, Vector vPreferDeleted ) {
		byte[] data = recite.getBuffer();
		boolean success = false;
		recite.setDataId( -1 );
		recite.setHeaderId( -1 );
		while ( !success ) {
			success = true;

			try {
				// The data is added once; a retry after a full header store adds only the header.
				if ( recite.getDataId() <= 0 ) {
					recite.setDataId( dataStore.add( data ) );
				}
				recite.setHeaderId( headerStore.add( recite.getHeader() ) );
			} catch ( javax.microedition.rms.RecordStoreFullException rfs ) {
				success = false;
				MORANGE.instance.logger.log( "addRecord: " + rfs + " (" + data.length + " bytes)" );
				if ( !freeUpSpace( vPreferDeleted, recite ) ) {
					success = true;
					// Stop trying
					CanvasScreen.instance.currentScreen.showMessage( Strings.lookup( "No more storage space. Please delete some old data." ), 1 );
				}
			}
		}
		return recite.getHeaderId();
	}

	/**
	 * Returns false without touching the store when the record has no header id.
	 */
	public final synchronized boolean loadRecordHeader( BufferSink recite ) {
		boolean success = true;
		if ( recite.getHeaderId() <= 0 ) {
			// this record has not been stored yet
			return false;
		}
		lockHeader();
		try {
			recite.setHeader( headerStore.read( recite.getHeaderId() ) );
		} catch ( Exception e ) {
			success = false;
			MORANGE.instance.logger.log( "DataRecordStore.loadRecordHeader: " + e );
		}
		unlockHeader();
		return success;
	}

	public final synchronized boolean loadRecordData( BufferSink recite ) {
		boolean success = true;
		if ( recite.getDataId() <= 0 ) {
			// this data has not been saved yet
			return false;
		}
		lockData();
		try {
			recite.setBuffer( dataStore.read( recite.getDataId() ) );
		} catch ( Exception e ) {
			success = false;
			MORANGE.instance.logger.log( "DataRecordStore.loadRecordData: " + e );
		}
		unlockData();
		return success;
	}

	/**
	 * True only if the header delete succeeds and, when a data id exists, the data delete succeeds
	 * too. With no header id, success stays false and the && skips the data delete.
	 */
	public final synchronized boolean deleteRecord( BufferSink recite ) {
		boolean success = false;
		if ( recite.getHeaderId() > 0 ) {
			success = headerStore.delete( recite.getHeaderId() );
		}
		if ( recite.getDataId() > 0 ) {
			success = success && dataStore.delete( recite.getDataId() );
		}
		return success;
	}

	public final void unlockHeader() {
		headerStore.unlock();
	}

	public final void lockHeader() {
		headerStore.lock();
	}

	private void lockData() {
		dataStore.lock();
	}

	private void unlockData() {
		dataStore.unlock();
	}

	/**
	 * Locks the header before the data; unlockAll releases them in the same order.
	 */
	public final synchronized void lockAll() {
		lockHeader();
		lockData();
	}

	public final synchronized void unlockAll() {
		unlockHeader();
		unlockData();
	}

	public static void staticClinitSuperClone() {
		MultiME.classLoaded( "DataRecordStore" );
	}

	public static void staticSuperCleaningRoutine() {
	}
}
