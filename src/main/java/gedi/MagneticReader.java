/*
 * Reads magnetic-stripe tracks in one of two ways, chosen on each call by the bridge's isOldBuild
 * flag. On old builds Read polls the reader directly through cardReaderDetect. Otherwise a
 * broadcast receiver, registered in the constructor, parses pushed card data into a shared tracks
 * object that Read takes and clears. Both paths record per-track statuses that LastErrorGet
 * reports, and lock guards the tracks swap and the status snapshot.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_MSR_e_Status;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

import java.util.Arrays;

import jalrarix.sdk4.libbasebinder.HexUtils;

class MagneticReader extends br.com.alvonia.gedi.BaseMsr {
	private static final Logger log = Logger.getLogger(MagneticReader.class.getName());

	private FactoryServiceBridge sdk;

	@Override
	public GEDI_MSR_st_LastErrors LastErrorGet() throws GediException {
		// Taking lock keeps the snapshot from interleaving with a successful broadcast update,
		// which also runs under lock.
		synchronized (lock) {
			GEDI_MSR_st_LastErrors result = new GEDI_MSR_st_LastErrors();
			result.peTk1Err = track1Status;
			result.peTk2Err = track2Status;
			result.peTk3Err = track3Status;
			return result;
		}
	}

	@Override
	public GEDI_MSR_st_Tracks Read() throws GediException {
		// Old builds read synchronously and may return null when nothing is read; newer builds
		// return whatever the last broadcast delivered, or null if none arrived since the previous
		// Read.
		if (sdk.isOldBuild())
			return readMagCard();
		return takeTracks();
	}

	private volatile GEDI_MSR_st_Tracks tracks;

	private volatile GEDI_MSR_e_Status track1Status = GEDI_MSR_e_Status.NO_DATA;
	private volatile GEDI_MSR_e_Status track2Status = GEDI_MSR_e_Status.NO_DATA;
	private volatile GEDI_MSR_e_Status track3Status = GEDI_MSR_e_Status.NO_DATA;

	private Object lock = new Object();

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				String data = intent.getStringExtra("cardInfo");
				byte[] recebido = (HexUtils.hexToBytes(data));
				log.debug("Received card broadcast. Type: " + recebido[0]);
				// Only messages whose first byte is 2 carry track data; other types are logged and
				// ignored.
				if (recebido[0] == 2) {
					// bytes 2..4 hold the three track lengths, track data starts at offset 5
					if (recebido[2] + recebido[3] + recebido[4] > recebido.length - 5) {
						// Example: lengths 3, 4 and 0 need 7 data bytes, so a 12-byte message
						// passes; an 11-byte one fails here, marking all tracks UNKNOWN_CHAR and
						// leaving any earlier tracks untouched.
						track1Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
						track2Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
						track3Status = GEDI_MSR_e_Status.UNKNOWN_CHAR;
						log.info("Received card broadcast. Wrong length.");
						return;
					}

					synchronized (lock) {
						tracks = new GEDI_MSR_st_Tracks();
						track1Status = GEDI_MSR_e_Status.SUCCESS;
						track2Status = GEDI_MSR_e_Status.SUCCESS;
						track3Status = GEDI_MSR_e_Status.SUCCESS;
						// Tracks are cut back to back from offset 5; in the example track 1 is
						// bytes 5..7, track 2 bytes 8..11, and track 3 is empty, so it is marked
						// ABSENT_TRACK.
						tracks.abTk1Buf = Arrays.copyOfRange(recebido, 5, recebido[2] + 5);
						tracks.abTk2Buf = Arrays.copyOfRange(recebido, recebido[2] + 5, recebido[2] + recebido[3] + 5);
						tracks.abTk3Buf = Arrays.copyOfRange(recebido, recebido[2] + recebido[3] + 5,
								recebido[2] + recebido[3] + recebido[4] + 5);
						if (tracks.abTk1Buf.length == 0)
							track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
						if (tracks.abTk2Buf.length == 0)
							track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
						if (tracks.abTk3Buf.length == 0)
							track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
					}
				}
			} catch (Exception e) {
				// Parsing failures are only printed here and never reach Read.
				e.printStackTrace();
			}
		}
	};

	void startReader() {
		startPollingThread();
	}

	private void startPollingThread() {
		new Thread() {
			@Override
			public void run() {
				int ret = -1;
				do {
					try {
						// Retries every half second until the bridge returns 0; an exception
						// leaves ret unchanged, so the loop keeps trying.
						ret = sdk.openCloseCardReader(4, 1);
						Thread.sleep(500);
					} catch (Exception e) {
						log.debug("Error opening card reader.");
					}
				} while (ret != 0);
			}
		}.start();
	}

	private GEDI_MSR_st_Tracks takeTracks() throws GediException {
		synchronized (lock) {
			// Taking and nulling under lock hands each broadcast's tracks to exactly one Read.
			GEDI_MSR_st_Tracks taken = tracks;
			tracks = null;
			return taken;

		}
	}

	private GEDI_MSR_st_Tracks readMagCard() throws GediException {
		byte[] cardData = new byte[1024];
		int[] len = new int[1];
		GEDI_MSR_st_Tracks tracks = null;
		try {
			int ret = sdk.cardReaderDetect(0, 4, 0, cardData, len, "j");

			// 0 and 2 both count as success; 1 marks all tracks NO_DATA and returns null; -101
			// raises a battery error; any other code returns null with the statuses left as they
			// were.
			if (ret != 0 && ret != 2) {
				if (ret == 1) {
					track1Status = GEDI_MSR_e_Status.NO_DATA;
					track2Status = GEDI_MSR_e_Status.NO_DATA;
					track3Status = GEDI_MSR_e_Status.NO_DATA;
					log.debug("Mag read. Error");
				} else if (ret == -101) { // No battery.
					log.debug("Mag read. Error(No Battery)");
					throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[MSR] MSR error ret=" + ret);
				}
			} else { // Succes
				track1Status = GEDI_MSR_e_Status.SUCCESS;
				track2Status = GEDI_MSR_e_Status.SUCCESS;
				track3Status = GEDI_MSR_e_Status.SUCCESS;
				log.debug("Mag read. len={}, s1={} ", len[0], cardData);
				// bytes 0..2 hold the three track lengths, track data starts at offset 3
				tracks = new GEDI_MSR_st_Tracks();
				// Example: leading bytes 2, 3, 1 give track 1 from bytes 3..4, track 2 from 5..7
				// and track 3 from byte 8.
				tracks.abTk1Buf = new byte[cardData[0]];
				tracks.abTk2Buf = new byte[cardData[1]];
				tracks.abTk3Buf = new byte[cardData[2]];
				int pos = 3;
				System.arraycopy(cardData, pos, tracks.abTk1Buf, 0, tracks.abTk1Buf.length);
				pos += tracks.abTk1Buf.length;
				System.arraycopy(cardData, pos, tracks.abTk2Buf, 0, tracks.abTk2Buf.length);
				pos += tracks.abTk2Buf.length;
				System.arraycopy(cardData, pos, tracks.abTk3Buf, 0, tracks.abTk3Buf.length);
				if (tracks.abTk1Buf.length == 0)
					track1Status = GEDI_MSR_e_Status.ABSENT_TRACK;
				if (tracks.abTk2Buf.length == 0)
					track2Status = GEDI_MSR_e_Status.ABSENT_TRACK;
				if (tracks.abTk3Buf.length == 0)
					track3Status = GEDI_MSR_e_Status.ABSENT_TRACK;
			}

		} catch (GediException e) {
			throw e;
		} catch (Exception e) {
			// Other failures are logged and not rethrown, so the caller gets no exception for
			// them.
			log.error("MSR read exception", e);
		}

		return tracks;
	}

	MagneticReader(FactoryServiceBridge sdk, Context context) {
		this.sdk = sdk;
		context.registerReceiver(receiver, new IntentFilter("com.wpos.cardinfo.callback"));

	}

}
