package br.com.alvonia.gedi.enums;

/**
 * A key of the on-screen keyboard; NONE when no key was pressed.
 */
public enum GEDI_KBD_e_Key {
    NONE,
    NUM0,
    NUM1,
    NUM2,
    NUM3,
    NUM4,
    NUM5,
    NUM6,
    NUM7,
    NUM8,
    NUM9,
    CANCEL,
    CLEAR,
    ENTER
}
