/*
 * Holds one fixed set of multi-dimensional byte arrays and two AesKeySchedule instances, allocated
 * when an instance is built and kept for its lifetime. Each getter hands out the field itself and
 * not a copy, so every reader shares the same arrays, and a write through one getter is seen by
 * all of them. The fields are final, so the references never change, but their contents can.
 */
package com.cyvevex.digipass.sdk.utils.tables;

import com.cyvevex.digipass.sdk.utils.crypto.aes.keys.AesKeySchedule;

/**
 * The lookup tables and key schedules of the table-driven AES (AesCtrCipher.decryptWithTables),
 * in the shapes that AesTransforms reads.
 */
public class LookupTables {

    // Placeholder values: zero-filled tables of the expected shapes
    private final AesKeySchedule keySchedule = new AesKeySchedule();
    /**
     * Like keySchedule, this field is created once per LookupTables instance and is shared through
     * its getter.
     */
    private final AesKeySchedule table = new AesKeySchedule();
    /**
     * matrix and secondaryTable have the same shape, 4 × 4 × 2 × 16, which is 512 bytes each.
     */
    private final byte[][][][] matrix = new byte[4][4][2][16];
    /**
     * 4 × 4 × 256 × 16 gives 65,536 bytes; table3 has the same shape.
     */
    private final byte[][][][] tables = new byte[4][4][256][16];
    /**
     * 4 × 4 × 15 × 2 × 128 gives 61,440 bytes; primaryTable has the same shape.
     */
    private final byte[][][][][] table2 = new byte[4][4][15][2][128];
    /**
     * 9 × 4 × 4 × 256 × 4 gives 147,456 bytes; table6 has the same shape.
     */
    private final byte[][][][][] table4 = new byte[9][4][4][256][4];
    /**
     * 9 × 4 × 4 × 3 × 2 × 128 gives 110,592 bytes; auxTable has the same shape.
     */
    private final byte[][][][][][] table5 = new byte[9][4][4][3][2][128];
    private final byte[][][][][] table6 = new byte[9][4][4][256][4];
    private final byte[][][][][][] auxTable = new byte[9][4][4][3][2][128];
    private final byte[][][][] table3 = new byte[4][4][256][16];
    private final byte[][][][][] primaryTable = new byte[4][4][15][2][128];
    private final byte[][][][] secondaryTable = new byte[4][4][2][16];

    public AesKeySchedule getKeySchedule() {
        return keySchedule;
    }

    public AesKeySchedule getTable() {
        return table;
    }

    public byte[][][][] getMatrix() {
        return matrix;
    }

    public byte[][][][] getTables() {
        return tables;
    }

    public byte[][][][][] getTable2() {
        return table2;
    }

    public byte[][][][][] getTable4() {
        return table4;
    }

    public byte[][][][][][] getTable5() {
        return table5;
    }

    public byte[][][][][] getTable6() {
        return table6;
    }

    public byte[][][][][][] getAuxTable() {
        return auxTable;
    }

    public byte[][][][] getTable3() {
        return table3;
    }

    public byte[][][][][] getPrimaryTable() {
        return primaryTable;
    }

    public byte[][][][] getSecondaryTable() {
        return secondaryTable;
    }
}
