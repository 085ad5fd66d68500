/*
 * Whether a card is in a slot, as BaseSmart.Status reports.
 */
package br.com.alvonia.gedi.enums;

public enum GEDI_SMART_e_Status {
    PRESENT,
    ABSENT
}
