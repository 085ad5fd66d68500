package br.com.alvonia.gedi.enums;

/**
 * The user's card slot and the SAM slots; this terminal has no SAM_3 or SAM_4.
 */
public enum GEDI_SMART_e_Slot {
    USER(0),
    SAM_1(1),
    SAM_2(2),
    SAM_3(3),
    SAM_4(4);

    private final int value;

    GEDI_SMART_e_Slot(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
