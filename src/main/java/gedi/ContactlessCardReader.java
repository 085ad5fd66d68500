/*
 * Implements the GEDI contactless reader operations on top of FactoryServiceBridge calls, turning
 * their integer return codes and raw byte buffers into GEDI structs and GediException codes.
 * ISO_Polling waits for a card and passes the first response byte to getPollingInfo, which records
 * it in the static cardType field and parses type A or B details. The MIFARE-style methods
 * (authentication, block read and write, value operations, restore) then choose their bridge call
 * from that stored cardType, so they depend on a poll having happened first. PowerOff clears
 * cardType. Broadcast receivers reopen the reader when the screen turns on and track the battery
 * level.
 */
package gedi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.RemoteException;

import br.com.alvonia.Logger;
import br.com.alvonia.gedi.enums.GEDI_CL_e_ISO_Type;
import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_KeyType;
import br.com.alvonia.gedi.enums.GEDI_e_Ret;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

import java.util.Arrays;

import jalrarix.sdk4.libbasebinder.HexUtils;
public class ContactlessCardReader extends br.com.alvonia.gedi.BaseContactless {
    private static final Logger logger = Logger.getLogger(ContactlessCardReader.class.getName());
    /**
     * Card type code from the last ISO_Polling, or 0 after PowerOff. It is static, so every
     * instance shares it. It picks the branch in each MF_ method, and a code those switches do not
     * handle leads to a no-op or a "not supported" error.
     */
    private static int cardType;
    private FactoryServiceBridge reader;

    /**
     * Last battery level from ACTION_BATTERY_CHANGED, with 0 when the extra is missing. It is
     * written on the receiver's thread.
     */
    int batteryLevel;

    /**
     * Returns at once, because the open retries run on a background thread. Both receivers stay
     * registered with the given context; only the screen-on receiver ever unregisters itself, and
     * only after a failure.
     */
    ContactlessCardReader(FactoryServiceBridge bridge, Context context) {
        reader = bridge;
        startReaderPolling();
        context.registerReceiver(screenOnReceiver, new IntentFilter(Intent.ACTION_SCREEN_ON));
        context.registerReceiver(this.batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * On each screen-on, closes and then reopens the reader with the same two calls PowerOff and
     * PowerOn use.
     */
    BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug( "Received Screen On broadcast.");
            try {
                reader.openCloseCardReader(2, 2);
                reader.openCloseCardReader(2, 1);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    logger.error("Error opening/Close card reader.");
                    // Any other failure unregisters this receiver, so later screen-on events no
                    // longer reopen the reader.
                    context.unregisterReceiver(screenOnReceiver);
                } catch(Exception e1) {
                    e1.printStackTrace();
                    logger.error("Error unregisterReceiver");
                }
            }
        }
    };


    /**
     * ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
     * right away instead of waiting for the next change.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            batteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
        }
    };

    // Retries opening the reader every 500 ms until it succeeds.
    private void startReaderPolling() {
        // Sleeps before each attempt, so the first open happens about 500 ms after construction. A
        // thrown exception leaves ret unchanged (initially -1), and the loop goes on until the
        // bridge returns 0.
        new Thread() {
            @Override
            public void run() {
                int ret = -1;

                do {
                    try {
                        sleep(500);
                        ret = reader.openCloseCardReader(2, 1);
                    } catch (Exception e) {
                        logger.debug("Error opening card reader.");
                    }
                } while(ret !=0 );
            }
        }.start();
    }

    // Checks the MIFARE value block layout: value, inverted value, value, then address bytes.
    private boolean isValueBlock(byte[] block) {
        byte[] value1 = new byte[4];
        byte[] value2 = new byte[4];
        byte[] value3 = new byte[4];
        System.arraycopy(block, 0, value1, 0, 4);
        System.arraycopy(block, 8, value3, 0, 4);
        // Copies one and three must match before the inverted middle copy is checked.
        if (!Arrays.equals(value1, value3)) { return false; }
        System.arraycopy(block, 4, value2, 0, 4);
        // Inverts the middle copy back so it can be compared directly: for example, a stored 0xFA
        // becomes 0x05.
        for (int i = 0; i < 4; i++) { value2[i] = (byte) ~value2[i]; }
        if (!Arrays.equals(value1, value2)) { return false; }
        // The address bytes must follow the same pattern: bytes 12 and 14 are plain, and bytes 13
        // and 15 are inverted. All four must decode to one value. The block must hold at least 16
        // bytes.
        byte adr1 = block[12];
        byte adr2 = (byte) ~block[13];
        byte adr3 = block[14];
        byte adr4 = (byte) ~block[15];
        if (adr1 != adr3) { return false; }
        if (adr1 != adr2) { return false; }
        if (adr1 != adr4) { return false; }
        return true;
    }
    
    /**
     * Expects param to start at the type marker byte, as getPollingInfo copies it. The layout is
     * ATQA at 2–3, SAK at 6, ATS length at 8, and ATS from 9. The UID length byte sits at 10 plus
     * the ATS length, so one byte after the ATS is skipped. For example, an ATS length of 5 gives
     * ATS at 9–13, UID length at 15 and the UID from 16.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeAInfo(byte[] param) {
        GEDI_CL_st_ISO_PollingInfo stISO_PollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        stISO_PollingInfo.peType = GEDI_CL_e_ISO_Type.A_4;

        byte[] abATQA = new byte[2];
        abATQA[0] = param[2];
        abATQA[1] = param[3];
        stISO_PollingInfo.abATQA = abATQA;

        byte bSAK = param[6];
        stISO_PollingInfo.bSAK = bSAK;

        byte btAtsLen = param[8];

        byte[] abATS =  new byte[btAtsLen];
        System.arraycopy(param, 9, abATS, 0, abATS.length);
        stISO_PollingInfo.abATS = abATS;

        int iOffset = 10 + btAtsLen;

        byte btUidLen = param[ iOffset++ ];
        byte[] abUID = new byte[btUidLen];
        System.arraycopy(param, iOffset, abUID, 0, abUID.length);
        stISO_PollingInfo.abUID = abUID;

        return stISO_PollingInfo;
    }

    /**
     * The ATQB length is at 1 and the ATQB starts at 2. PUPI takes 4 bytes at 4 plus the ATQB
     * length. Adding 5 to that offset skips the PUPI plus one byte to reach the ATTRIB length. For
     * example, an ATQB length of 12 gives ATQB 2–13, PUPI 16–19, ATTRIB length at 21 and ATTRIB
     * data from 22.
     */
    private GEDI_CL_st_ISO_PollingInfo parseTypeBInfo(byte[] param){
        GEDI_CL_st_ISO_PollingInfo stISO_PollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        stISO_PollingInfo.peType = GEDI_CL_e_ISO_Type.B;

        byte btAtqbLen = param[1];

        byte[] abATQB =  new byte[btAtqbLen];
        System.arraycopy(param, 2, abATQB, 0, abATQB.length);
        stISO_PollingInfo.abATQB = abATQB;

        int iOffset = 4 + btAtqbLen;
        byte[] abPUPI =  new byte[4];
        System.arraycopy(param, iOffset, abPUPI, 0, abPUPI.length);
        stISO_PollingInfo.abPUPI = abPUPI;

        iOffset += 5;
        byte btAttribLen = param[ iOffset++ ];
        byte[] abATTRIBResp =  new byte[btAttribLen];
        System.arraycopy(param, iOffset, abATTRIBResp, 0, abATTRIBResp.length);
        stISO_PollingInfo.abATTRIBResp = abATTRIBResp;

        return stISO_PollingInfo;
    }


    /**
     * Uses cardType, the code ISO_Polling already checked, and stores it in the shared static
     * field before returning. After this, the MF_ methods act on this card.
     */
    private GEDI_CL_st_ISO_PollingInfo getPollingInfo(int cardType) throws GediException {
        logger.debug("[getPollingInfo] start");

        byte[] abSBuf       = new byte[100];
        int   [] blSize      = new int[1];

        try {
            // The serial-number call runs before the info read. Its failure aborts polling with
            // CL_ERROR.
            reader.getCardSnFunction(abSBuf, blSize);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.error("[getPollingInfo] getCardSNFunction() error: " + e);
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] getCardSNFunction error.", e);
        }

        abSBuf = new byte[200];
        blSize = new int[1];

        int iRet = 0;
        try {
            iRet = reader.readContactlessInfo(abSBuf, blSize);
        }
        catch (Exception e) {
            e.printStackTrace();
            logger.error("[getPollingInfo] readContactlessInfo() error: " + e);
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[getPollingInfo] readContactlessInfo error.", e);
        }

        GEDI_CL_st_ISO_PollingInfo stISO_PollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        ContactlessCardReader.cardType = cardType;

        logger.debug("[getPollingInfo] captured info: " + HexUtils.toHexString(Arrays.copyOf(abSBuf, blSize[0])));
        // The first buffer byte gives the info length, and the info is copied from offset 3. That
        // puts abSBuf[3] at abInfo[0], the marker that picks the type A or type B parser. With any
        // other marker, the default empty struct is kept.
        if (iRet == 0) {
            byte[] abInfo = new byte[ abSBuf[0] ];
            System.arraycopy(abSBuf, 3, abInfo, 0, abInfo.length);
            
            if (abSBuf[3] == 0x41) {
                stISO_PollingInfo = parseTypeAInfo(abInfo);
            }

            if (abSBuf[3] == 0x51) {
                stISO_PollingInfo = parseTypeBInfo(abInfo);
            }
        }
        else {
            // On a nonzero return no fields are parsed. The switch below still sets peType from
            // cardType.
            stISO_PollingInfo = new GEDI_CL_st_ISO_PollingInfo();
        }

        // Left null for a non-contact IC card, whose type is kept as parsed.
        GEDI_CL_e_ISO_Type eType = null;
        // Codes other than 0x07 override the parsed type with the type their log label implies. An
        // unknown code sets ERR.
        switch (cardType) {
            case 0x07:
                logger.debug("[IsoPolling]: NON-CONTACT IC");
                break;

            case 0x37:
                logger.debug("[IsoPolling]: M1-S50");
                eType = GEDI_CL_e_ISO_Type.A_3;
                break;

            case 0x47:
                logger.debug("[IsoPolling]: M1-S70");
                eType = GEDI_CL_e_ISO_Type.A_4;
                break;

            case 0x57:
                logger.debug("[IsoPolling]: MIFARE ULTRALIGHT");
                eType = GEDI_CL_e_ISO_Type.A_3;
                break;

            case 0x87:
                logger.debug("[IsoPolling]: MIFARE DESFIRE");
                eType = GEDI_CL_e_ISO_Type.A_3;
                break;
            default:
                eType = GEDI_CL_e_ISO_Type.ERR;
        }

        if (eType != null) {
            stISO_PollingInfo.peType = eType;
        }

        
        return stISO_PollingInfo;
    }

    /**
     * Blocks for up to timeout in readCardWithFallback. A return of -101 maps to POWER_NO_BATTERY,
     * and any other nonzero value maps to CL_ERROR. On success the first response byte is the card
     * type code.
     */
    @Override
    public GEDI_CL_st_ISO_PollingInfo ISO_Polling(int timeout) throws GediException {
        
        byte[] abSBuf       = new byte[1024];
        int   [] blSize      = new int[1];

        try {
            int iRet = this.reader.readCardWithFallback((byte) 0, (1 << 9), timeout, abSBuf, blSize, "Gedi");

            if (iRet != 0) {
                if (iRet == -101) {
                    throw new GediException(GEDI_e_Ret.POWER_NO_BATTERY, "[ISO_Polling] readCard returned " + iRet);
                }
                throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] readCard returned " + iRet);
            }

            // Only the five listed codes go on to getPollingInfo. 0x27 reports a collision as
            // 11602, 0x01 reports CL_ERROR, and any other code reports 11601.
            switch (0xFF & abSBuf[0]) {
                case 0x47:
                case 0x37:
                case 0x57:
                case 0x87:
                case 0x07:
                    break;


                case 0x27:
                    throw new GediException(11602, "[ISO_Polling] collision.");

                case 0x01:
                    throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] error.");

                default:
                    throw new GediException(11601, "[ISO_Polling] generic error.");
            }

            return getPollingInfo( 0xFF & abSBuf[0] );
        } catch (GediException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[ISO_Polling] Error.", e);
        }
        
    }

    /**
     * The branch comes from the static cardType of the last poll. 0x87, unknown codes and 0 after
     * PowerOff return without authenticating.
     */
    @Override
    public void MF_Authentication(int blNumber, GEDI_CL_st_MF_Key gediClStMfKey, byte[] abUID) throws GediException {
        int iAuthMethod;
        switch (cardType) {
            case 0x37:
            case 0x47:
                // KEY_A selects method 0x41 and any other key type selects 0x42. Key bytes and UID
                // are passed with their lengths.
                iAuthMethod = gediClStMfKey.eType.equals(GEDI_CL_e_MF_KeyType.KEY_A) ? 0x41 : 0x42;

                try {
                    int iRet = this.reader.m1CardKeyAuth(iAuthMethod, blNumber, gediClStMfKey.abValue.length, gediClStMfKey.abValue, abUID.length, abUID );

                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_AUTHENTICATE, "m1CardKeyAuth: " + iRet);
                    }
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_ERROR, "m1CardKeyAuth:" + e.toString() );
                }
                break;

            case 0x57:
                byte[] tmpBuf = new byte[100];
                int[] tmpLen = new int[1];
                int iRet = -1;

                // Makes at most two attempts and stops at the first zero return. A RemoteException
                // aborts at once with SYS_ERROR.
                for (int i = 0; i < 2; i++) {
                    try {
                        iRet = reader.m0CardKeyAuth(gediClStMfKey.abValue, gediClStMfKey.abValue.length, tmpBuf, tmpLen);
                    }
                    catch (RemoteException e) {
                        e.printStackTrace();
                        throw new GediException(GEDI_e_Ret.SYS_ERROR, "M0CardKeyAuth: " + e);
                    }

                    if (iRet == 0) {
                        break;
                    }
                }

                // Success is judged by the returned length, not by iRet. An empty response fails,
                // and otherwise its first byte is logged.
                if (tmpLen[0] == 0) {
                    logger.debug("password verification failed.");
                    throw new GediException(GEDI_e_Ret.CL_MF_AUTHENTICATE, "M0CardKeyAuth: " + iRet);
                } else {
                    logger.debug("OK. PACK: " + String.format("%02x", tmpBuf[0]));
                }
                break;


            case 0x87:

                break;

            default:
                break;
        }
    }

    /**
     * Returns the block without the first response byte. The 0x87 type and unknown codes,
     * including 0 after PowerOff, throw CL_MF_ERROR.
     */
    @Override
    public byte[] MF_BlockRead(int blNumber) throws GediException{
        byte abRDataRet[] = new byte[128];
        byte tmpBuf[] = new byte[100];
        int[] blSize = new int[1];


        switch (cardType) {
            case 0x57:
                try {
                    // The catch below also catches the GediException thrown here, so callers get
                    // it wrapped in a second CL_MF_ERROR with the original as cause.
                    int iRet = reader.nfcTagReadBlock(blNumber, abRDataRet, blSize);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagReadBlock ret: " + iRet);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagReadBlock exception: ", e);
                }
                int leng = blSize[0];
                // A zero-length response gives null. Otherwise the first byte is dropped: a size
                // of 17 yields the 16 bytes at 1–16.
                if (leng == 0) {
                    abRDataRet = null;
                } else {
                    abRDataRet = Arrays.copyOfRange(abRDataRet, 1, leng);
                }
                break;

            case 0x07:
                try {
                    // Only RemoteException is caught here, so the GediException for a nonzero
                    // return reaches the caller unwrapped.
                    int iRet = reader.m1CardReadBlockData(blNumber, tmpBuf, blSize);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(iRet));
                    }
                    abRDataRet = Arrays.copyOfRange(tmpBuf, 1, blSize[0]);
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
                }
                break;

            case 0x37:
            case 0x47:
                try {
                    // Unlike the 0x07 branch, this catch takes every Exception, so the
                    // nonzero-return GediException is rewrapped with the same code.
                    int iRet = reader.m1CardReadBlockData( blNumber, tmpBuf, blSize);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, String.valueOf(iRet));
                    }
                    abRDataRet = Arrays.copyOfRange(tmpBuf, 1, blSize[0]);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData exception: ", e);
                }
                break;

            case 0x87:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported -1");

            default:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Card not supported -1");
        }
        
        return abRDataRet;
    }

    /**
     * Unknown codes and 0 after PowerOff fall to the default branch and return without writing or
     * reporting an error.
     */
    @Override
    public void MF_BlockWrite(int blNumber, byte[] data) throws GediException {
        switch (cardType) {
            case 0x57:
                int iRet;
                try {
                    iRet = reader.nfcTagWriteBlock(blNumber, data);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagWriteBlock ret: " + iRet);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "NFCTagWriteBlock exception: " + e.toString(), e);
                }
                break;

            case 0x07:
            case 0x37:
            case 0x47:
                // Set to -1 first, so the RemoteException message shows -1 when the write call
                // itself threw.
                iRet = -1;
                try {
                    iRet = reader.m1CardWriteBlockData(blNumber, data.length, data);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData:" + iRet);
                    }
                    logger.debug("m1CardReadBlockData success.");
                }
                catch (RemoteException e) {
                    e.printStackTrace();
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardReadBlockData: " + iRet);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Only the two classic types are handled; for other codes nothing happens. The source block
     * number is passed again as the final argument, alongside the source and destination.
     * Operation code 0x2D is used here, and MF_Increment uses 0x2B.
     */
    @Override
    public void MF_Decrement(int fromBlNumber, int toBlnumber) throws GediException {

        int iRet;
        try {
            switch (cardType) {
                case 0x37:
                case 0x47:
                    iRet = reader.m1CardValueOperation(0x2D, fromBlNumber, toBlnumber, fromBlNumber);
                    logger.debug("m1CardValueOperation success.");
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + iRet);
                    }
                    break;
            }
        }
        catch (RemoteException e) {
            throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
        }
    }


    /**
     * Same call and block arguments as MF_Decrement but with operation 0x2B. A nonzero return
     * throws CL_MF_ERROR, and a RemoteException is rethrown as CL_MF_ERROR with its text.
     */
    @Override
    public void MF_Increment(int fromBlNumber, int toBlNumber) throws GediException {

        int iRet;
        try {
            switch (cardType) {
                case 0x37:
                case 0x47:
                    iRet = reader.m1CardValueOperation(0x2B, fromBlNumber, toBlNumber, fromBlNumber);
                    if (iRet != 0) {
                        throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "m1CardValueOperation: " + iRet);
                    }
                    logger.debug("m1CardValueOperation success.");
                    break;
            }   
        }
        catch (RemoteException e) {
            throw new GediException(GEDI_e_Ret.CL_MF_ERROR, e.toString());
        }
    }

    /**
     * Copies a value block by reading it through MF_BlockRead and writing it unchanged through
     * MF_BlockWrite. It refuses a source that fails the value-block layout check. For other
     * unknown codes it does nothing.
     */
    @Override
    public void MF_Restore(int fromBlNumber, int toBlNumber) throws GediException {

        byte abRDataRet[];
        switch (cardType) {
            case 0x37:
            case 0x47:
                abRDataRet = MF_BlockRead(fromBlNumber);

                if (!this.isValueBlock(abRDataRet))
                    throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Origin block not formatted as value block.");

                MF_BlockWrite(toBlNumber, abRDataRet);
                break;
            case 0x87:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Not yet supported.");
            case 0x57:
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "Not supported.");
            default:
                break;
        }
    }

    @Override
    public byte[] MF_SignatureGet(int blNumber) throws GediException {
        byte[] tmpBuf = new byte[64];
        int[] tmpLen = new int[1];
        int iRet;
        boolean failed = true;
        int tries = 0;

        // Makes at most 15 attempts and stops after the first zero return. A RemoteException
        // aborts at once without further retries.
        for (; ((failed & true) && tries < 15); ++tries) {
            try {
                iRet = reader.m0GetSignData(blNumber, tmpBuf, tmpLen);
            }
            catch (RemoteException e) {
                e.printStackTrace();
                throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "[MF_SignatureGet] SDK exception:" + e);
            }

            if (iRet == 0) {
                failed = false;
            } else {
                logger.error("[MF_SignatureGet] Error, retVal: " + iRet + ", numRetries: " + (tries + 1));
                failed = true;
            }
        }
        
        // Reached only when all 15 attempts returned nonzero, so the message reports 15.
        if (failed) {
            throw new GediException(GEDI_e_Ret.CL_MF_ERROR, "[MF_SignatureGet] No signature after " + tries + " tries.");
        }

        // Returns only the bytes the bridge reported, trimmed from the 64-byte buffer.
        return Arrays.copyOf(tmpBuf, tmpLen[0]);
    }

    @Override
    public void MF_Transfer(int blNumber) throws GediException {
        // Always throws CL_ERROR, whatever the card type.
        throw new GediException(GEDI_e_Ret.CL_ERROR);

    }

    @Override
    public void PowerOff() throws GediException {
        try {
            int iRet;
            // Cleared before closing, so later MF_ calls take their default branches even if the
            // close fails.
            cardType = 0;
            iRet = reader.openCloseCardReader(2, 2);
            logger.debug("[PowerOff] openCloseCardReader: " + iRet);
            if (iRet != 0) {
                throw new GediException(GEDI_e_Ret.CL_ERROR,  "[PowerOff] openCloseCardReader ret=" + iRet);
            }
        }
        catch (Exception e) {
            e.printStackTrace();

            throw new GediException(GEDI_e_Ret.CL_ERROR, "[PowerOff] Error.", e);
        }
    }

    /**
     * Uses the same open call as the constructor's retry loop. Any failure, including a nonzero
     * return, is wrapped as CL_ERROR with the original as cause.
     */
    @Override
    public void PowerOn() throws GediException {
        try {
            
            int iRet;
            iRet = reader.openCloseCardReader(2, 1);
            logger.debug("[PowerOn] openCloseCardReader: " + iRet);
            if (iRet != 0) {
                throw new GediException(GEDI_e_Ret.CL_ERROR, "[PowerOn] openCloseCardReader ret=" + iRet);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GediException(GEDI_e_Ret.CL_ERROR, "[PowerOn] Error.", e);
        }
    }

    /**
     * Returns the raw contactless info bytes as the ATR, with no parsing. Any failure, including a
     * nonzero return, is reported with code 11400.
     */
    @Override
    public GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException {
        byte[] abSBuf = new byte[1024];
        int[] blSize = new int[1];
        GEDI_CL_st_ResetEMVInfo gediResetEMVInfo = new GEDI_CL_st_ResetEMVInfo();
        try {
            int iRet = reader.readContactlessInfo(abSBuf, blSize);
            if (iRet != 0) {
                throw new GediException(GEDI_e_Ret.CL_ERROR,  "[ResetEMV] readContactlessInfo ret=" + iRet);
            }
            byte[] abATR = new byte[ blSize[0] ];
            System.arraycopy(abSBuf, 0, abATR, 0, abATR.length);
            gediResetEMVInfo.abATR = abATR;
        } catch(Exception e) {
            e.printStackTrace();
            throw new GediException(11400,  "[ResetEMV] Error.", e);
        }
        return gediResetEMVInfo;
    }

    @Override
    public byte[] SendAPDU(byte[] abSBuf) throws GediException {
        byte[] ret;
        
        try {
            logger.debug("[SendAPDU] abSBuf={}", HexUtils.toHexString(abSBuf));
            byte[] abRBuf = new byte[270];
            int[] blSize = new int[1];
            // The response buffer holds 270 bytes. The reported size decides how many of them are
            // returned.
            int iRet = this.reader.sendApdu(512, abSBuf, abSBuf.length, abRBuf, blSize);

            if (iRet != 0) {
                logger.error("[SendAPDU] error. Return: " + iRet);
                throw new GediException(GEDI_e_Ret.CL_ERROR, "[SendAPDU] sendAPDU ret=" + iRet);
            }
            
            
            ret = new byte[ blSize[0] ];
            System.arraycopy(abRBuf, 0, ret, 0, ret.length);
            logger.debug("[SendAPDU] ret={}", HexUtils.toHexString(ret));
            
        }
        catch (Exception e) {
            e.printStackTrace();
            throw new GediException(11400, "[SendAPDU] Error.", e);
        }
        
        return ret;
    }

    // Reads the contactless card info into the given buffer and length holder.
    @Override
    public int readContactlessInfo(byte[] buffer, int[] length) {
        // Reads into a private 1024-byte buffer first, then copies to the caller. A non-null
        // buffer must hold at least the reported length. Either argument may be null to skip it.
        byte[] abSBuf = new byte[1024];
        int[] blSize = new int[1];

        try {
            int iRet = reader.readContactlessInfo(abSBuf, blSize);
            // Returns 0 on success and the CL_ERROR value on a nonzero bridge return. It returns
            // 11400 when an exception is thrown, including when the copy into a too-small caller
            // buffer fails.
            if (iRet == 0) {
                if (buffer != null) {
                    System.arraycopy(abSBuf, 0, buffer, 0, blSize[0]);
                }
                if (length != null) {
                    length[0] = blSize[0];
                }
                return 0;
            } else {
                return GEDI_e_Ret.CL_ERROR.getValue();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            return 11400;
        }
    }

}
