/*
 * The printer condition returned by BasePrinter.Status, OK or a fault.
 */
package br.com.alvonia.gedi.enums;

public enum GEDI_PRNTR_e_Status {
    OK,
    OUT_OF_PAPER,
    OVERHEAT,
    UNKNOWN_ERROR
}
