package EvviRel;

/**
 * Memory region (area) of the PLC that a request reads or writes.
 */
public enum eRegion {
    DataBlock(0),
    Instance_DataBlock(1),
    Flags_Markers(2),
    Input(3),
    Output(4),
    Timer(5),
    Counter(6),
    Peripheral_IO(7),
    S7_200_System_Flags_Markers(8),
    S7_200_SystemInfo(9);

    private final int value;

    eRegion(int value) {
        this.value = value;
    }

    /**
     * Distinct per region; part of the sort key in ReadDataRequestCollection.optimizeRequests.
     */
    public int getValue() {
        return value;
    }
}
