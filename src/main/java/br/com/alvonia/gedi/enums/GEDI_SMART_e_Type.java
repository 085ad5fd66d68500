package br.com.alvonia.gedi.enums;

/**
 * The chip card's transmission protocol.
 */
public enum GEDI_SMART_e_Type {
    T0,
    T1
}
