package br.com.alvonia.gedi;

import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_LastErrors;
import br.com.alvonia.gedi.structs.GEDI_MSR_st_Tracks;

/**
 * The magnetic stripe module: the tracks of the last swipe and their statuses.
 */
public abstract class BaseMsr {
    public abstract GEDI_MSR_st_LastErrors LastErrorGet() throws GediException;

    public abstract GEDI_MSR_st_Tracks Read() throws GediException;
}
