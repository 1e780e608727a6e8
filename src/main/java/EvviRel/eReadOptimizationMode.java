package EvviRel;

/**
 * AUTO merges neighbouring reads into larger blocks, NONE reads every request on its own.
 */
public enum eReadOptimizationMode {
    AUTO,
    NONE
}
