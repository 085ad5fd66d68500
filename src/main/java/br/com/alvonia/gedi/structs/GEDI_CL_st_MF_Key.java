package br.com.alvonia.gedi.structs;

import br.com.alvonia.gedi.enums.GEDI_CL_e_MF_KeyType;

/**
 * A MIFARE key: which one, and its bytes.
 */
public class GEDI_CL_st_MF_Key {
    public GEDI_CL_e_MF_KeyType eType;
    public byte[] abValue;
}
