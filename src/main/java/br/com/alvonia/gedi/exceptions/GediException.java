package br.com.alvonia.gedi.exceptions;

import br.com.alvonia.gedi.enums.GEDI_e_Ret;

/**
 * A failed device call: the error code, given as a number or as the GEDI_e_Ret that stands for
 * it, with an optional message and cause.
 */
public class GediException extends Exception {
    private final int errorCode;

    public GediException(int errorCode) {
        this(errorCode, null, null);
    }

    public GediException(int errorCode, String message) {
        this(errorCode, message, null);
    }

    public GediException(int errorCode, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
    }

    public GediException(GEDI_e_Ret ret) {
        this(ret.getValue());
    }

    public GediException(GEDI_e_Ret ret, String message) {
        this(ret.getValue(), message);
    }

    public GediException(GEDI_e_Ret ret, String message, Throwable cause) {
        this(ret.getValue(), message, cause);
    }

    public int getErrorCode() {
        return errorCode;
    }
}
