package br.com.alvonia.gedi.enums;

/**
 * The state of one magnetic track after a swipe.
 */
public enum GEDI_MSR_e_Status {
    SUCCESS,
    NO_DATA,
    ABSENT_TRACK,
    UNKNOWN_CHAR
}
