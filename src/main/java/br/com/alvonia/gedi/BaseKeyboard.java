package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_KBD_e_Key;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_KBD_st_Info;

/**
 * The on-screen keyboard module: binds a keyboard's buttons and gives the key pressed.
 */
public abstract class BaseKeyboard {
    public abstract void Set(GEDI_KBD_st_Info keyboard) throws GediException;

    public abstract GEDI_KBD_e_Key Get(int timeoutMs, boolean keep) throws GediException;
}
