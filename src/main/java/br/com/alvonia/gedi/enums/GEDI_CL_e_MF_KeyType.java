package br.com.alvonia.gedi.enums;

/**
 * The MIFARE key a block is authenticated with.
 */
public enum GEDI_CL_e_MF_KeyType {
    KEY_A,
    KEY_B
}
