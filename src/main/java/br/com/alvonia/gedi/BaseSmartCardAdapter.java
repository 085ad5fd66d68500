package br.com.alvonia.gedi;

/**
 * The smart card adapter module; it declares no calls of its own.
 */
public abstract class BaseSmartCardAdapter {
}
