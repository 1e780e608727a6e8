package EvviRel;

/**
 * Writes are not optimized.
 */
public enum eWriteOptimizationMode {
    NONE
}
