package EvviRel;

/**
 * Level of an entry in the diagnostic log.
 */
public enum eLogLevel {
    Information,
    Error
}
