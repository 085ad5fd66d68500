package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_CL_e_ISO_Type;

/**
 * What polling learnt of a contactless card: the type A fields (ATQA, SAK, ATS, UID) or the
 * type B ones (ATQB, PUPI, ATTRIB answer).
 */
public class GEDI_CL_st_ISO_PollingInfo {
    public GEDI_CL_e_ISO_Type peType;
    public byte[] abATQA;
    public byte bSAK;
    public byte[] abATS;
    public byte[] abUID;
    public byte[] abATQB;
    public byte[] abPUPI;
    public byte[] abATTRIBResp;
}
