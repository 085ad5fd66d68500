package br.com.alvonia.gedi;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ISO_PollingInfo;
import br.com.alvonia.gedi.structs.GEDI_CL_st_MF_Key;
import br.com.alvonia.gedi.structs.GEDI_CL_st_ResetEMVInfo;

/**
 * The contactless module: ISO 14443 cards and MIFARE blocks.
 */
public abstract class BaseContactless {
    public abstract GEDI_CL_st_ISO_PollingInfo ISO_Polling(int timeout) throws GediException;

    public abstract void MF_Authentication(int blNumber, GEDI_CL_st_MF_Key key, byte[] abUID) throws GediException;

    public abstract byte[] MF_BlockRead(int blNumber) throws GediException;

    public abstract void MF_BlockWrite(int blNumber, byte[] data) throws GediException;

    public abstract void MF_Decrement(int fromBlNumber, int toBlNumber) throws GediException;

    public abstract void MF_Increment(int fromBlNumber, int toBlNumber) throws GediException;

    public abstract void MF_Restore(int fromBlNumber, int toBlNumber) throws GediException;

    public abstract byte[] MF_SignatureGet(int blNumber) throws GediException;

    public abstract void MF_Transfer(int blNumber) throws GediException;

    public abstract void PowerOff() throws GediException;

    public abstract void PowerOn() throws GediException;

    public abstract GEDI_CL_st_ResetEMVInfo ResetEMV() throws GediException;

    public abstract byte[] SendAPDU(byte[] abSBuf) throws GediException;

    /**
     * Copies the card's contactless info into the buffer and its length into the first slot of
     * the length array; gives 0 on success, else an error code.
     */
    public abstract int readContactlessInfo(byte[] buffer, int[] length);
}
