package br.com.alvonia.gedi.enums;

/**
 * The ISO 14443 type of a polled contactless card: A by level 3 or 4, B, or ERR for one that is
 * not recognised.
 */
public enum GEDI_CL_e_ISO_Type {
    A_3,
    A_4,
    B,
    ERR
}
