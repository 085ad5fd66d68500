package gedi;

/**
 * Scanner settings handed to the security service's decodeInit as they are; the caller reads none
 * of them here.
 */
public class DecodeParams {
}
