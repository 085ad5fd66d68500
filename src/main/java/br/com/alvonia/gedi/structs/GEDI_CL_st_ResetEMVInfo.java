package br.com.alvonia.gedi.structs;

/**
 * A contactless card's answer to reset.
 */
public class GEDI_CL_st_ResetEMVInfo {
    public byte[] abATR;
}
