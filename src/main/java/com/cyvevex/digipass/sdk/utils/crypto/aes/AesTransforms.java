/*
 * Lookup-table operations on a row-major 4x4 byte state, used in sequence by
 * AesCtrCipher.encryptBlock. Bytes are substituted through split high and low nibble tables and
 * combined pairwise through packed nibble tables. Each state byte is expanded into per-cell byte
 * arrays, and those arrays are then folded back into a state. The block entry and exit steps
 * switch between column-major 16-byte arrays and the row-major state around a key-schedule
 * transform, and several public methods simply delegate to the shared load and mix routines.
 */
package com.cyvevex.digipass.sdk.utils.crypto.aes;

import com.cyvevex.digipass.sdk.utils.crypto.aes.keys.AesKeySchedule;

/**
 * This class provides all the transforms used by the CTR Mode of AES.
 * The LookUp Tables can be passed to each method in order to perform 
 * the Encryption with Lookup Tables.
 * 
 */
public class AesTransforms {

  // 4 Row-oriented state matrix
  public static void rotateWord(byte[] data, int rotations) {
    // Rotates a 4-byte row left by 1, 2 or 3 positions; for example, [a,b,c,d] with 1 gives
    // [b,c,d,a]. Any other count, including 0, leaves the row unchanged.
    if(rotations == 1)
    {
      byte temp = data[0];
      data[0] = data[1];
      data[1] = data[2];
      data[2] = data[3];
      data[3] = temp;
    }
    else if(rotations == 2)
    {
      byte temp0 = data[0];
      byte temp1 = data[1];
      data[0] = data[2];
      data[1] = data[3];
      data[2] = temp0;
      data[3] = temp1;
    }
    else if(rotations == 3)
    {
      byte temp0 = data[3];
      data[3] = data[2];
      data[2] = data[1];
      data[1] = data[0];
      data[0] = temp0;
    }
  }

  public static void shiftRows(byte[][] state) {
    // Row r is rotated left by r places and row 0 is not moved.
    rotateWord(state[1], 1); rotateWord(state[2], 2); rotateWord(state[3], 3);
  }

  public static byte substituteByte(byte b, byte[][] sbox) {
    // The high nibble indexes sbox[0] and the low nibble indexes sbox[1]. For 0xA3 the result is
    // (sbox[0][10] << 4) | sbox[1][3], so entries must be in 0..15 to keep the two halves apart.
    byte lookupL = (byte)(b & 0x0F);
    int ul = unsigned(lookupL);
    byte lookupH = (byte) (unsigned(b) >>> 4 & 0xFF);
    int uh = unsigned(lookupH);
    return (byte)(((sbox[0][uh]) << 4) | sbox[1][ul]);
  }

  public static byte lookupNibble(byte x, byte y, byte[] table){
    // Joins two nibbles into an index from 0 to 255 over a 128-byte table that packs two nibbles
    // per byte. Indexes below 128 read the low nibble of table[index], and higher ones read the
    // high nibble of table[index-128]. For example, x=9 and y=2 give 0x92 = 146, which reads the
    // high nibble of table[18].
    byte loByte = (byte) (x << 4 | y);
    byte lookup = table[unsigned(loByte) < 128 ? unsigned(loByte) : (unsigned(loByte) - 128)];
    if(unsigned(loByte)<128) {
      lookup = (byte)(lookup & 0x0F);
    } else {
      lookup = (byte) ((lookup >>> 4) & 0x0F);
    }
    return lookup;
  }

  public static byte mixNibbles(byte x, byte y, byte[][] table){
    // The high nibbles are combined through table[0] and the low nibbles through table[1], and the
    // two results are rejoined into one byte.
    byte lookup0 = lookupNibble((byte)((x >>> 4) & 0x0F), (byte)((y >>> 4) & 0x0F), table[0]);
    byte lookup1 = lookupNibble((byte)(x & 0x0F), (byte)(y & 0x0F), table[1]);
    return (byte) ((lookup0 << 4) | lookup1);
  }

  public static void loadColumns(byte[][][] destMixMatrix, byte[][] state, byte[][][][] table) {
    int ushort;
    // Each state byte at (i,j) selects a 4-byte entry table[i][j][byte], and byte k of that entry
    // goes to dest[k][j][i].
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        for(int k=0;k<4;k++){
          ushort = unsigned(state[i][j]);
          destMixMatrix[k][j][i] = (byte)table[i][j][ushort][k];
        }
      }
    }
  }

  public static int unsigned(byte b){
    return b & 0x00FF;
  }

  public static void loadColumnsWide(byte[][][] destMixMatrix, byte[][] state, byte[][][][] table) {
    int state_counter = 0;
    // Each state byte selects a 16-byte entry, and byte k lands in dest[k/4][k%4] at slot 4i+j.
    // Every output cell therefore collects one byte from each of the 16 state positions; for
    // example, k=6 goes to dest[1][2].
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        state_counter = 4*i+j;
        for(int k=0;k<16;k++){
          int ushort = unsigned(state[i][j]);
          destMixMatrix[k/4][k%4][state_counter] = (byte)table[i][j][ushort][k];
        }
      }
    }
  }

  public static void mixColumns(byte[][] destState, byte[][][] mixMatrix, byte[][][][][] mixTable) {
    // Folds the four bytes of each cell starting from index 3, combining k=2, 1, 0 into the
    // running value through mixTable[i][j][k]; mixTable[i][j][3] is never read.
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        destState[i][j] = mixMatrix[i][j][3];
        for(int k=2;k!=-1;k--){
          destState[i][j] = mixNibbles(mixMatrix[i][j][k], destState[i][j], mixTable[i][j][k]);
        }
      }
    }
  }

  public static void mixColumnsWide(byte[][] destState, byte[][][] mixedColum, byte[][][][][] table4) {
    // Works like mixColumns but over 16 bytes: it starts at index 15 and uses tables 0 to 14.
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        destState[i][j] = mixedColum[i][j][15];
        for(int k=14;k!=-1;k--){
          destState[i][j] = mixNibbles(mixedColum[i][j][k], destState[i][j], table4[i][j][k]);
        }
      }
    }
  }

  public static void mixColumnsAlt(byte[][] destState, byte[][][] mixMatrix, byte[][][][][] table4) {
    mixColumns(destState, mixMatrix, table4);
  }

  public static void invMixColumns(byte[][] destState, byte[][][] shiftedMatrix, byte[][][][][] table6){
    mixColumns(destState, shiftedMatrix, table6);
  }

  public static void loadState(byte[][][] destMixMatrix, byte[][] state, byte[][][][] table5){
    loadColumns(destMixMatrix, state, table5);
  }

  public static void loadStateWide(byte[][][] destLargeMatrix, byte[][] state, byte[][][][] table7) {
    loadColumnsWide(destLargeMatrix, state, table7);
  }

  public static void storeState(byte[][][] tempState, byte[][] state, byte[][][][] table7){
    loadColumnsWide(tempState, state, table7);
  }

  public static void encryptRound(byte[][] state, byte[][][] tempState2, byte[][][][][] table8){
    mixColumnsWide(state, tempState2, table8);
  }

  public static void finalRound(byte[][] state, byte[][][] tempState2, byte[][][][][] table10){
    mixColumnsWide(state, tempState2, table10);
  }

  public static void encryptBlockState(byte[][] state, byte[] block, AesKeySchedule keySchedule, byte[][][][] initialTable){
    byte[] block0 = new byte[16];
    // Transposes the column-major input into row-major order, applies keySchedule.transform, and
    // substitutes each byte with the table for its cell; block must hold at least 16 bytes.
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        block0[i*4 + j] = block[j*4 + i];
      }
    }
    byte[] block1 = keySchedule.transform(block0);
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        state[i][j] = (byte) substituteByte(block1[i*4 + j], initialTable[i][j]);
      }
    }
  }

  public static void decryptBlockState(byte[] block, byte[][] state, AesKeySchedule keySchedule, byte[][][][] table9){
    byte[] block1 = new byte[16];
    // Reverses encryptBlockState's order of steps: substitute each cell, apply
    // keySchedule.transform, then transpose back to column-major output.
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        block1[i*4 + j] = substituteByte(state[i][j], table9[i][j]);
      }
    }
    byte[] block2 = keySchedule.transform(block1);
    for(int i=0;i<4;i++){
      for(int j=0;j<4;j++){
        block[j*4 + i] = block2[i*4 + j];
      }
    }
  }

}
