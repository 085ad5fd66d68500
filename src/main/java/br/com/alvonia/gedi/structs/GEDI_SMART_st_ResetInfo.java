package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Type;

/**
 * A chip card's answer to reset and its protocol.
 */
public class GEDI_SMART_st_ResetInfo {
    public GEDI_SMART_e_Type peCardType;
    public byte[] abATR;
}
