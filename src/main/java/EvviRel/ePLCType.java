package EvviRel;

/**
 * Type of the connected PLC; decides the area codes of timers and counters.
 */
public enum ePLCType {
    S7_300_400_compatibel,
    S7_1200_compatibel,
    S7_1500_compatibel,
    WinAC_RTX_2010_compatibel,
    Logo0BA7_compatibel,
    Logo0BA8_compatibel,
    Logo0BA0_compatibel,
    S7_200_compatibel
}
