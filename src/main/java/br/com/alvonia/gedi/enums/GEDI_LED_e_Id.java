package br.com.alvonia.gedi.enums;

/**
 * The LEDs a caller can name. Only the contactless ones are driven by this terminal; LedImpl
 * rejects the others.
 */
public enum GEDI_LED_e_Id {
    GEDI_LED_ID_MAIN,
    GEDI_LED_ID_CONTACTLESS_1,
    GEDI_LED_ID_CONTACTLESS_2,
    GEDI_LED_ID_CONTACTLESS_3,
    GEDI_LED_ID_CONTACTLESS_4,
    GEDI_LED_ID_CONTACTLESS_BLUE,
    GEDI_LED_ID_CONTACTLESS_RED,
    GEDI_LED_ID_CONTACTLESS_GREEN,
    GEDI_LED_ID_CONTACTLESS_ORANGE,
    GEDI_LED_ID_CONTACTLESS_ALL
}
