/*
 * Holds one block of raw bytes together with its address and length.
 */
package EvviRel;

final class RawDataItem {
    int address;
    int length;
    byte[] data;
}
