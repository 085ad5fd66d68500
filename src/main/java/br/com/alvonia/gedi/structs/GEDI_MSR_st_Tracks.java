package br.com.alvonia.gedi.structs;

/**
 * The data of the three tracks of a swiped card; an absent track is empty.
 */
public class GEDI_MSR_st_Tracks {
    public byte[] abTk1Buf;
    public byte[] abTk2Buf;
    public byte[] abTk3Buf;
}
