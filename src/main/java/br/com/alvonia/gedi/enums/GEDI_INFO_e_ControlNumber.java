package br.com.alvonia.gedi.enums;

/**
 * The control numbers of a device; only the serial number is kept by this terminal.
 */
public enum GEDI_INFO_e_ControlNumber {
    CHASSIS,
    SEAL,
    SN
}
