package br.com.alvonia.gedi.enums;

/**
 * The voltage a chip card is powered at.
 */
public enum GEDI_SMART_e_Voltage {
    V5,
    V3,
    V1_8
}
