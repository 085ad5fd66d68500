package br.com.alvonia.gedi.enums;

/**
 * The value is the printer's gray level on the models that take it as it is.
 */
public enum GEDI_PRNTR_e_PrintDensity {
    LOW(1),
    MEDIUM(2),
    HIGH(3);

    private final int value;

    GEDI_PRNTR_e_PrintDensity(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
