/*
 * Chip card operations in which every call names a GEDI_SMART_e_Slot. ResetEMV and WarmResetEMV
 * take a voltage and return the card's ATR and protocol. SendAPDU exchanges raw bytes with the
 * card in the slot, and Status reports whether a card is present.
 */
package br.com.alvonia.gedi;

import br.com.alvonia.gedi.enums.GEDI_SMART_e_Slot;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Status;
import br.com.alvonia.gedi.enums.GEDI_SMART_e_Voltage;
import br.com.alvonia.gedi.exceptions.GediException;
import br.com.alvonia.gedi.structs.GEDI_SMART_st_ResetInfo;

/**
 * The chip card module: the user's card and the SAM slots.
 */
public abstract class BaseSmart {
    public abstract void PowerOff(GEDI_SMART_e_Slot slot) throws GediException;

    public abstract byte[] SendAPDU(GEDI_SMART_e_Slot slot, byte[] buf) throws GediException;

    public abstract GEDI_SMART_e_Status Status(GEDI_SMART_e_Slot slot) throws GediException;

    public abstract GEDI_SMART_st_ResetInfo WarmResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage eVoltage) throws GediException;

    public abstract GEDI_SMART_st_ResetInfo ResetEMV(GEDI_SMART_e_Slot slot, GEDI_SMART_e_Voltage eVoltage) throws GediException;
}
