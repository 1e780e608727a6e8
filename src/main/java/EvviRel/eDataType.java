package EvviRel;

/**
 * S7 data type of the values a request reads.
 */
public enum eDataType {
    BIT,
    BYTE,
    INT,
    DINT,
    WORD,
    DWORD,
    REAL,
    STRING,
    S7STRING,
    RAWDATA,
    BCD64,
    BCD32,
    BCD16,
    BCD8,
    DATETIME,
    DATE_AND_TIME,
    S5TIME,
    DATE,
    TIME_OF_DAY,
    TIME
}
