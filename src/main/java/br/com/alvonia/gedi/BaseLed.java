package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_LED_e_Id;
import br.com.alvonia.gedi.exceptions.GediException;

/**
 * The LED module: turns one LED, or a group, on or off.
 */
public abstract class BaseLed {
    public abstract void Set(GEDI_LED_e_Id id, boolean on) throws GediException;
}
