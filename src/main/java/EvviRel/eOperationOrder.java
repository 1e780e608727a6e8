package EvviRel;

/**
 * Order of writes and reads in a ReadWriteRequestSet.
 */
public enum eOperationOrder {
    WRITE_BEVOR_READ,
    READ_BEVOR_WRITE
}
