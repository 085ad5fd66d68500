/*
 * Maps GEDI smart-card calls onto a FactoryServiceBridge reader service for the USER slot and two
 * SAM slots. ResetEMV powers a slot on, reads its ATR and adds the slot to the powered set.
 * SendAPDU only talks to slots in that set, and PowerOff removes them. Status polls presence
 * through iccDetect for USER or a card read for SAMs. Three broadcast receivers registered by the
 * constructor feed batteryLevel, printerCardState and the cardStatus field that Status also
 * overwrites; SAM_3, SAM_4 and null slots are rejected by checkSlot.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Type;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

import java.util.EnumSet;
import java.util.Set;

import jalrarix.sdk4.libbasebinder.HexUtils;

public class SmartCardController extends br.com.alvonia.gedi.BaseSmart {
	// Control
	private static final Logger logger = Logger.getLogger(SmartCardController.class.getName());
	// Service
	private FactoryServiceBridge cardService;
	/**
	 * Slots whose ResetEMV passed all checks and that have not since been powered off
	 * successfully; SendAPDU fails with code 11314 for any other slot.
	 */
	private final Set<GEDI_SMART_e_Slot> powered = EnumSet.noneOf(GEDI_SMART_e_Slot.class);

	// Battery
	int batteryLevel = 0;

	// Broadcasts
	BroadcastReceiver cardInfoReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			logger.debug("Received card broadcast.");
		}
	};
	/**
	 * printer_c 1 sets PRESENT and 2 sets ABSENT; any other value, including the default 0 when
	 * the extra is missing, only updates printerCardState.
	 */
	private BroadcastReceiver cardRemovalReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			int printerCard = intent.getIntExtra("printer_c", 0);
			printerCardState = printerCard;
			if (printerCard == 1) {
				cardStatus = GEDI_SMART_e_Status.PRESENT;
			} else if (printerCard == 2) {
				cardStatus = GEDI_SMART_e_Status.ABSENT;
			}
		}
	};

	private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			batteryLevel = intent.getIntExtra("level", 0);
		}
	};

	int printerCardState;
	/**
	 * Null until either the removal broadcast or Status assigns it.
	 */
	GEDI_SMART_e_Status cardStatus;

	/**
	 * Registers receivers only; the reader itself is opened separately through startReader.
	 */
	SmartCardController(FactoryServiceBridge cardService, Context context) {
		this.cardService = cardService;
		context.registerReceiver(cardInfoReceiver, new IntentFilter("com.wpos.cardinfo.callback"));
		context.registerReceiver(batteryReceiver, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
		logger.debug("Registering smart card removal broadcast...");
		context.registerReceiver(cardRemovalReceiver, new IntentFilter("com.wpos.printer_card"));
	}

	/**
	 * Sends operation 2 (close) through runOperation. The non-zero-return GediException is caught
	 * by the catch below and rewrapped, so every failure surfaces as SMART_ERROR with a
	 * "[PowerOff]" prefix. The slot leaves powered only on success.
	 */
	@Override
	public void PowerOff(GEDI_SMART_e_Slot slot) throws GediException {
		try {
			checkSlot(slot);
			int ret = runOperation(slot, 2);
			logger.info("[PowerOff] wpos ret={}", ret);
			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.SMART_ERROR, "Error On Close SAM " + slot.name() + " : {" + ret + "}");
			}
			powered.remove(slot);
		} catch (Exception err) {
			logger.error("[PowerOff] Exception={}", err.getMessage());
			throw new GediException(GEDI_e_Ret.SMART_ERROR, "[PowerOff]" + err.getMessage(), err);
		}
	}

	/**
	 * Returns a copy of the response trimmed to the length reported by the service, using the
	 * slot's mode from getSlotMode.
	 */
	@Override
	public byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] buf) throws GediException {
		byte[] abIn = new byte[270];
		byte[] abOut = null;
		int[] respLen = new int[1];
		// The catch rewraps every exception with this code, so only the unpowered branch, which
		// overrides it, yields 11314.
		int errorCode = GEDI_e_Ret.SMART_ERROR.getValue();
		logger.debug("[SendAPDU] buf={}", HexUtils.toHexString(buf));

		try {
			// Only a successful ResetEMV marks its slot powered, and a successful PowerOff unmarks it.
			if (powered.contains(slot)) {
				checkSlot(slot);
				int bMode = getSlotMode(slot);
				int wposRet = cardService.sendApdu(bMode, buf, buf.length, abIn, respLen);

				if (wposRet == 0) {
					// A 62xx warning to a SELECT is followed by GET RESPONSE; the warning status is kept
					if (GEDI_SMART_e_Slot.USER == slot && respLen[0] == 2 && abIn[0] == (byte) 0x62 && buf[0] == 0
							&& (buf[1] & 0xFF) == 164) {
						// Example: reply 62 83 keeps 0x83, sends GET RESPONSE 00 C0 00 00 00 with
						// mode 256 (the USER mode), and if that reply ends 90 00 its last two
						// bytes become 62 83.
						byte bConfirm = abIn[1];
						logger.info("[SendAPDU] Warning ret={}", HexUtils.toHexString(abIn, respLen[0]));
						byte[] aditional = HexUtils.hexToBytes("00C0000000");
						wposRet = cardService.sendApdu(256, aditional, aditional.length, abIn, respLen);
						if (wposRet == 0) {
							// Any other GET RESPONSE status word is returned unchanged.
							if (respLen[0] >= 2 && (abIn[respLen[0] - 2] & 0xFF) == 0x90
									&& abIn[respLen[0] - 1] == 0x00) {
								abIn[respLen[0] - 2] = (byte) 0x62;
								abIn[respLen[0] - 1] = bConfirm;
							}
						} else {
							throw new GediException(GEDI_e_Ret.SMART_ERROR, "[SendAPDU] wposRet=" + wposRet);
						}
					}

					// A zero length yields an empty array rather than null.
					abOut = new byte[respLen[0]];
					System.arraycopy(abIn, 0, abOut, 0, respLen[0]);
					if (respLen[0] > 0) {
						logger.debug("[SendAPDU] Resp: len={}, buf={}", respLen[0], HexUtils.toHexString(abOut));
					} else {
						logger.debug("[SendAPDU] Resp: Buffer Is Null");
					}
				} else {
					throw new GediException(GEDI_e_Ret.SMART_ERROR, "[SendAPDU] wposRet=" + wposRet);
				}
			} else {
				errorCode = 11314;
				throw new GediException(11314, "[SendAPDU]");
			}
		} catch (Exception e) {
			logger.error("[SendAPDU] Error. {}", e.toString());
			e.printStackTrace();
			throw new GediException(errorCode, "[SendAPDU] Error " + e.getMessage());
		}

		return abOut;
	}

	/**
	 * Recomputes cardStatus on every call, overriding whatever the removal broadcast last set.
	 */
	@Override
	public GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException {
		logger.debug("[Status] Init.");
		logger.debug("[Status] Battery value: "+batteryLevel+"%");
		checkSlot(slot);

		if (slot == GEDI_SMART_e_Slot.USER) {
			int wposRet;
			try {
				wposRet = cardService.iccDetect();
				logger.debug("[Status] iccDetect(): {}", wposRet);
				// -100, -1 and 0 mean absent and 1 means present. Any other code throws, and the
				// catch below rewraps that as "[Status] Exception".
				if (wposRet == -100 || wposRet == -1 || wposRet == 0)
					cardStatus = GEDI_SMART_e_Status.ABSENT;
				else if (wposRet == 1)
					cardStatus = GEDI_SMART_e_Status.PRESENT;
				else
					throw new GediException(GEDI_e_Ret.SMART_ERROR, "[Status] No Status Founded (" + wposRet + ")");
			} catch (Exception e1) {
				logger.error("[Status] Exception", e1);
				throw new GediException(GEDI_e_Ret.SMART_ERROR, "[Status] Exception", e1);
			}
		} else {
			try {
				String sam = "";
				byte[] data = new byte[256];
				int[] respLen = new int[1];

				// A non-zero read result is reported as ABSENT rather than as an error; only a
				// zero result with first byte 0x05 counts as present.
				int wposRet = exchange(slot, data, respLen);
				if (wposRet == 0) {
					// Logs the whole 256-byte buffer, not just the reported length.
					String outputData = HexUtils.toHexString(data);
					sam = slot == GEDI_SMART_e_Slot.SAM_1 ? "SAM1" : "SAM2";
					logger.debug("[Status] Card Success");
					logger.debug("[Status] output data: {}", outputData);
					if (data[0] == (byte) 0x05) {
						logger.debug("[Status] Card " + sam + " Detected");
						cardStatus = GEDI_SMART_e_Status.PRESENT;
					} else {
						logger.debug("[Status] Card " + sam + " Not Detected");
						cardStatus = GEDI_SMART_e_Status.ABSENT;
					}
				} else {
					cardStatus = GEDI_SMART_e_Status.ABSENT;
				}
			} catch (Exception e2) {
				logger.debug("[Status] Failed To Read Cards SAM1 Or SAM2 Error: {}", e2.getMessage());
				throw new GediException(GEDI_e_Ret.SMART_ERROR, "[Status] SAM Exception Error", e2);
			}
		}

		logger.debug("[Status] Ret={}", cardStatus);
		return cardStatus;
	}

	/**
	 * No separate warm path: the slot is powered on again and a full ResetEMV runs.
	 */
	@Override
	public GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage eVoltage) throws GediException {
		return ResetEMV(slot, eVoltage);
	}

	/**
	 * Order: check slot, open it via powerOn (operation 1), then read the ATR through exchange.
	 * peCardType is always T1.
	 */
	@Override
	public GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage eVoltage) throws GediException {
		GEDI_SMART_st_ResetInfo resetInfo = new GEDI_SMART_st_ResetInfo();
		logger.debug("[ResetEMV]");
		checkSlot(slot);
		powerOn(slot);
		try {
			byte[] abIn = new byte[1024];
			int[] respLen = new int[1];

			resetInfo.peCardType = GEDI_SMART_e_Type.T1;
			int wposRet = exchange(slot, abIn, respLen);

			// Codes 1 (11303) and -101 (no battery) are checked first for every slot. USER then
			// needs the return value itself to be 0x05; a SAM needs return 0 and data byte 0x05,
			// the same test Status uses.
			if (wposRet == 1) {
				throw new GediException(11303, "[ResetEMV] cardReaderDetect ret=" + wposRet);
			} else if (wposRet == -101) {
				throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ResetEMV] cardReaderDetect ret=" + wposRet);
			} else if (GEDI_SMART_e_Slot.USER == slot) {
				if (wposRet != 0x05) {
					throw new GediException(11301, "[ResetEMV] cardReaderDetact ret=" + wposRet);
				}
			} else if (wposRet != 0 || abIn[0] != 0x05) {
				throw new GediException(11301, "[ResetEMV] Chip SAM Card Not Present : " + wposRet);
			}

			// If any check above threw, powerOn has already opened the reader but the slot stays
			// out of powered.
			powered.add(slot);
			if (respLen[0] > 0) {
				resetInfo.abATR = new byte[respLen[0]];
				System.arraycopy(abIn, 0, resetInfo.abATR, 0, respLen[0]);
			} else {
					// An empty reply still yields a one-byte zero ATR.
					resetInfo.abATR = new byte[1];
					logger.warn("[ResetEMV] No Data Readed={}", resetInfo.abATR);
			}
		} catch (GediException err) {
			logger.warn("[ResetEMV] GediException={}", err);
			err.printStackTrace();
			throw err;
		} catch (RemoteException ex) {
			logger.warn("[ResetEMV] RemoteException={}", ex);
			ex.printStackTrace();
			throw new GediException(11400, "[ResetEMV] Error", ex);
		}

		return resetInfo;
	}

	/**
	 * Operation 1 opens and 2 closes. getCardType runs before checkSlot, so for SAM_3 or SAM_4 its
	 * "PSAM Type Not Supported" error is the one raised.
	 */
	private int runOperation(GEDI_SMART_e_Slot slot, int op) throws RemoteException, GediException {
		int type = getCardType(slot);
		checkSlot(slot);
		logger.debug("Card Type: {}, Operation: {}: ", type, op);
		return cardService.openCloseCardReader(type, op);
	}

	/**
	 * Reads with fixed bid 0, mode 60 and the slot parameter from getSlotParam, after rejecting
	 * null or empty buffers with BUFFER_NOT_ENOUGH.
	 */
	private int readCard(GEDI_SMART_e_Slot slot, byte[] buffer, int[] respLen) throws GediException {
		logger.debug("[ReadCard] Resp: Slot={}", slot.getValue());
		int mode = 60;
		int bid = 0;
		int sAMSlot = getSlotParam(slot);

		if (respLen == null || respLen.length == 0) {
			throw new GediException(GEDI_e_Ret.BUFFER_NOT_ENOUGH, "Internal_Error: RespLen of Buffer Is Null Or Length Is Zero");
		} else if (buffer == null || buffer.length == 0) {
			throw new GediException(GEDI_e_Ret.BUFFER_NOT_ENOUGH, "Internal_Error: abSBuf of Buffer Is Null Or Length Is Zero");
		} else {
			try {
				return cardService.readCard((byte) bid, sAMSlot, mode, buffer, respLen, "PP_COMP");
			} catch (RemoteException e) {
				logger.debug("[ReadCard] Exception: {}, {}", e.hashCode(), e.getMessage());
				throw new GediException(11400, e.getMessage(), e);
			}
		}
	}

	/**
	 * Any failure, including a non-zero open result, is rewrapped as SMART_ERROR; the powered set
	 * is left to ResetEMV.
	 */
	private void powerOn(GEDI_SMART_e_Slot slot) throws GediException {
		try {
			logger.debug("[PowerOn] {}", slot);
			int ret = runOperation(slot, 1);
			logger.info("[PowerOn] wpos ret={}", ret);
			if (ret != 0) {
				throw new GediException(GEDI_e_Ret.SMART_ERROR, "[PowerOn] Error On Open SAM " + slot.name() + " : {" + ret + "}.");
			}
		} catch (Exception ex) {
			logger.error("[PowerOn] Exception={}", ex);
			throw new GediException(GEDI_e_Ret.SMART_ERROR, "[PowerOn] Error.", ex);
		}
	}

	/**
	 * Return meanings differ by path, so callers interpret them per slot: SAMs go through
	 * readCard, while USER uses cardReaderDetect, which fills value with the ATR.
	 */
	private int exchange(GEDI_SMART_e_Slot slot, byte[] value, int[] respLen) throws RemoteException, GediException {
		return slot != GEDI_SMART_e_Slot.USER
				? readCard(slot, value, respLen)
				: cardService.cardReaderDetect(0, 1, 0, value, respLen, "Gedi");
	}

	/**
	 * Only USER, SAM_1 and SAM_2 pass.
	 */
	private void checkSlot(GEDI_SMART_e_Slot slot) throws GediException {
		if (slot == null) {
			throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Has Been Null");
		} else if (slot == GEDI_SMART_e_Slot.SAM_3 || slot == GEDI_SMART_e_Slot.SAM_4) {
			throw new GediException(GEDI_e_Ret.SMART_ERROR, "Slot Not Supported");
		}
	}

	/**
	 * The default branch is only reachable by USER, since checkSlot runs first in SendAPDU.
	 */
	private int getSlotMode(GEDI_SMART_e_Slot slot) {
		int bMode;
		switch (slot) {
		case SAM_1:
			bMode = 0x9100;
			break;
		case SAM_2:
			bMode = 0xA100;
			break;
		case USER:
		default:
			bMode = 0x100;
		}
		return bMode;
	}

	/**
	 * Retries openCloseCardReader(1, 1), USER's type 0x01 with operation open, every 500 ms until
	 * it returns 0. Exceptions are logged and the loop continues; the sleep also runs once after
	 * success.
	 */
	private void openReaderAsync() {
		new Thread() {
			@Override
			public void run() {
				int returned = -1;
				while (returned != 0) {
					try {
						returned = cardService.openCloseCardReader(1, 1);
						Thread.sleep(500);
					} catch (Exception e) {
						logger.debug("Error opening card reader.");
					}
				}
			}
		}.start();

	}

	/**
	 * These codes shifted left by eight give getSlotParam's values: 0x41 → 0x4100, 0x81 → 0x8100,
	 * 0x01 → 0x100 (256).
	 */
	private int getCardType(GEDI_SMART_e_Slot slot) throws GediException {
		int type;

		switch (slot) {
			case SAM_1:
				type = 0x41;
				break;
			case SAM_2:
				type = 0x81;
				break;
			case USER:
				type = 0x01;
				break;
			default:
				throw new GediException(GEDI_e_Ret.SMART_ERROR, "PSAM Type Not Supported");
		}

		return type;
	}

	/**
	 * USER and any unlisted slot fall through to 256.
	 */
	private int getSlotParam(GEDI_SMART_e_Slot slot) {
		int SAMSlot = 256;

		switch (slot) {
			case SAM_1:
				SAMSlot = 0x4100;
				break;
			case SAM_2:
				SAMSlot = 0x8100;
				break;
		}

		return SAMSlot;
	}

	/**
	 * Returns immediately; the open loop keeps running on its own thread.
	 */
	void startReader() {
		openReaderAsync();
	}

}
