/*
 * Each result has a fixed numeric code, and GediException stores only that number, so getErrorCode
 * is compared with getValue; PRNTR_OUT_OF_PAPER, for example, gives 11902. The codes of each
 * module lie in their own block.
 */
package br.com.alvonia.gedi.enums;

/**
 * Result codes carried by GediException.
 */
public enum GEDI_e_Ret {
    OK(0),
    SYS_ERROR(1),
    INVALID_PARAMETER(4),
    BUFFER_NOT_ENOUGH(5),
    NOT_SUPPORTED(11),
    AUDIO_ERROR(10100),
    INFO_ERROR(10500),
    POWER_NO_BATTERY(10800),
    SMART_ERROR(11300),
    CL_ERROR(11600),
    CL_MF_ERROR(11610),
    CL_MF_AUTHENTICATE(11611),
    PRNTR_ERROR(11900),
    PRNTR_NOT_READY(11901),
    PRNTR_OUT_OF_PAPER(11902),
    PRNTR_OVERHEAT(11903),
    KMS_ERROR(12200),
    KMS_INVALID_KEY(12201);

    private final int value;

    GEDI_e_Ret(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
