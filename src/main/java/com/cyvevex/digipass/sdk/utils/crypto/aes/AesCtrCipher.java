/*
 * Produces a CTR-mode keystream by running a 16-byte counter through a chain of lookup-table
 * transforms and XORing that keystream into the input. ctrTransform first validates a fixed
 * version pair, the input, the counter length and the table shapes. It then calls encryptBlock
 * once per 16-byte chunk and increments a private copy of the counter after each chunk.
 * decryptWithTables and decrypt read the key schedules and tables from LookupTables and pass them
 * to ctrTransform. Errors are never thrown to the caller; they come back as a CryptoResult
 * carrying a negative code.
 */
package com.cyvevex.digipass.sdk.utils.crypto.aes;

import com.cyvevex.digipass.sdk.utils.crypto.CryptoException;
import com.cyvevex.digipass.sdk.utils.crypto.CryptoResult;
import com.cyvevex.digipass.sdk.utils.crypto.aes.keys.AesKeySchedule;
import com.cyvevex.digipass.sdk.utils.tables.LookupTables;

/**
 * This class is dedicated to the AES-CTR encryption/decryption
 * operation.
 * 
 */
public class AesCtrCipher {

  /**
   * A null array and a zero-length array get different codes, so an empty input is rejected rather
   * than producing an empty result.
   */
  private static void checkNotEmpty(byte[] input) throws CryptoException {
    if(input == null) {
      throw new CryptoException(-4205);
    }
    if(input.length == 0){
      throw new CryptoException(-4206);
    }
  }

  /**
   * The counter must be exactly 16 bytes, the size of the block that encryptBlock writes.
   */
  private static void checkBlockSize(byte[] input) throws CryptoException {
    if(input == null) {
      throw new CryptoException(-4232);
    }
    if(input.length != 16) {
      throw new CryptoException(-4207);
    }
  }

  /**
   * Only major 3 with minor 4 is accepted; decryptWithTables passes exactly these values.
   */
  private static void checkVersion(byte majorVersion, byte minorVersion) throws CryptoException {
    if(majorVersion != 3){
      throw new CryptoException(-4201);
    }
    if(minorVersion != 4){
      throw new CryptoException(-4202);
    }
  }

  /**
   * Checks each table's shape by multiplying the lengths found along index 0 at every level and
   * comparing the product with a fixed total. Only those first-element lengths are measured. For
   * example, table0 is used as [4][4][2][16] by substituteByte, which gives 4*4*2*16 = 512.
   */
  private static void checkTables( byte[][][][] table0
                                  ,byte[][][][] table1
                                  ,byte[][][][][] table2
                                  ,byte[][][][][] table3
                                  ,byte[][][][][][] table4
                                  ,byte[][][][][] table5
                                  ,byte[][][][][][] table6
                                  ,byte[][][][] table7
                                  ,byte[][][][][] table8
                                  ,byte[][][][] table9) throws CryptoException {
    // Reading table[0]... on a null table or an empty dimension throws, and the catch below turns
    // any such exception into the same -4231 code.
    try {
      int table0Dim1 = table0.length;
      int table0Dim2 = table0[0].length;
      int table0Dim3 = table0[0][0].length;
      int table0Dim4 = table0[0][0][0].length;
      if(table0 == null || table0Dim1*table0Dim2*table0Dim3*table0Dim4 != 512) {
        throw new CryptoException(-4231);
      }
      int table1Dim1 = table1.length;
      int table1Dim2 = table1[0].length;
      int table1Dim3 = table1[0][0].length;
      int table1Dim4 = table1[0][0][0].length;
      if(table1 == null || table1Dim1*table1Dim2*table1Dim3*table1Dim4 != 65536) {
        throw new CryptoException(-4231);
      }
      int table2Dim1 = table2.length;
      int table2Dim2 = table2[0].length;
      int table2Dim3 = table2[0][0].length;
      int table2Dim4 = table2[0][0][0].length;
      int table2Dim5 = table2[0][0][0][0].length;
      if(table2 == null || table2Dim1*table2Dim2*table2Dim3*table2Dim4*table2Dim5 != 61440) {
        throw new CryptoException(-4231);
      }
      int table3Dim1 = table3.length;
      int table3Dim2 = table3[0].length;
      int table3Dim3 = table3[0][0].length;
      int table3Dim4 = table3[0][0][0].length;
      int table3Dim5 = table3[0][0][0][0].length;
      if(table3 == null || table3Dim1*table3Dim2*table3Dim3*table3Dim4*table3Dim5 != 147456) {
        throw new CryptoException(-4231);
      }
      int table4Dim1 = table4.length;
      int table4Dim2 = table4[0].length;
      int table4Dim3 = table4[0][0].length;
      int table4Dim4 = table4[0][0][0].length;
      int table4Dim5 = table4[0][0][0][0].length;
      int table4Dim6 = table4[0][0][0][0][0].length;
      if(table4 == null || table4Dim1*table4Dim2*table4Dim3*table4Dim4*table4Dim5*table4Dim6 != 110592) {
        throw new CryptoException(-4231);
      }
      int table5Dim1 = table5.length;
      int table5Dim2 = table5[0].length;
      int table5Dim3 = table5[0][0].length;
      int table5Dim4 = table5[0][0][0].length;
      int table5Dim5 = table5[0][0][0][0].length;
      if(table5 == null || table5Dim1*table5Dim2*table5Dim3*table5Dim4*table5Dim5 != 147456) {
        throw new CryptoException(-4231);
      }
      int table6Dim1 = table6.length;
      int table6Dim2 = table6[0].length;
      int table6Dim3 = table6[0][0].length;
      int table6Dim4 = table6[0][0][0].length;
      int table6Dim5 = table6[0][0][0][0].length;
      int table6Dim6 = table6[0][0][0][0][0].length;
      if(table6 == null || table6Dim1*table6Dim2*table6Dim3*table6Dim4*table6Dim5*table6Dim6 != 110592) {
        throw new CryptoException(-4231);
      }
      int table7Dim1 = table7.length;
      int table7Dim2 = table7[0].length;
      int table7Dim3 = table7[0][0].length;
      int table7Dim4 = table7[0][0][0].length;
      if(table7 == null || table7Dim1*table7Dim2*table7Dim3*table7Dim4 != 65536) {
        throw new CryptoException(-4231);
      }
      int table8Dim1 = table8.length;
      int table8Dim2 = table8[0].length;
      int table8Dim3 = table8[0][0].length;
      int table8Dim4 = table8[0][0][0].length;
      int table8Dim5 = table8[0][0][0][0].length;
      if(table8 == null || table8Dim1*table8Dim2*table8Dim3*table8Dim4*table8Dim5 != 61440) {
        throw new CryptoException(-4231);
      }
      int table9Dim1 = table9.length;
      int table9Dim2 = table9[0].length;
      int table9Dim3 = table9[0][0].length;
      int table9Dim4 = table9[0][0][0].length;
      if(table9 == null || table9Dim1*table9Dim2*table9Dim3*table9Dim4 != 512) {
        throw new CryptoException(-4231);
      }
    } catch(Exception e) {
      throw new CryptoException(-4231);
    }
  }

  /**
   * Runs one counter block through the table chain. The block is first turned into a 4x4 state by
   * keySchedule and table0, then goes through a wide first round using table1 and table2. Next
   * come nine rounds driven by table3 to table6, then a final wide round with table7 and table8.
   * table9 and tableWithKey2 turn the state back into bytes. Only 16 output bytes are written, so
   * plain is expected to be 16 bytes long.
   */
  public static byte[] encryptBlock(AesKeySchedule keySchedule
                                             ,AesKeySchedule tableWithKey2
                                             ,byte[][][][] table0
                                             ,byte[][][][] table1
                                             ,byte[][][][][] table2
                                             ,byte[][][][][] table3
                                             ,byte[][][][][][] table4
                                             ,byte[][][][][] table5
                                             ,byte[][][][][][] table6
                                             ,byte[][][][] table7
                                             ,byte[][][][][] table8
                                             ,byte[][][][] table9
                                             ,byte[] plain) {
    // Init
    byte[] toReturn = new byte[plain.length];
    // Scratch buffers: loadColumns writes tempState as [4][4][4], and loadColumnsWide writes
    // tempState2 as [4][4][16].
    byte[][] state = AesTables.newState();
    byte[][][] tempState = AesTables.newColumns();
    byte[][][] tempState2 = AesTables.newWideColumns();

    AesTransforms.encryptBlockState(state, plain, keySchedule, table0);
    AesTransforms.loadStateWide(tempState2, state, table1);
    AesTransforms.encryptRound(state, tempState2, table2);

    // Each of the nine rounds indexes table3 to table6 by r, so those tables need at least nine
    // entries in their first dimension.
    for(int r=0;r<9;r++)
    {
      AesTransforms.shiftRows(state);
      AesTransforms.loadColumns(tempState, state, table3[r]);
      AesTransforms.mixColumnsAlt(state, tempState, table4[r]);
      AesTransforms.loadState(tempState, state, table5[r]);
      AesTransforms.invMixColumns(state, tempState, table6[r]);
    }
    // The last shiftRows is followed by the wide table7/table8 pair instead of the per-round
    // tables.
    AesTransforms.shiftRows(state);
    AesTransforms.storeState(tempState2, state, table7);
    AesTransforms.finalRound(state, tempState2, table8);

    AesTransforms.decryptBlockState(toReturn, state, tableWithKey2, table9);

    return toReturn;
  }

  /**
   * Encrypt the plain text using the AES-CTR algorithm.
   * 
   * @param majorVersion the major version of the library.
   * @param minorVersion the minor version of the library.
   * @param keySchedule the main key to use.
   * @param table0 generated lookup table.
   * @param table1 generated lookup table.
   * @param table2 generated lookup table.
   * @param table3 generated lookup table.
   * @param table4 generated lookup table.
   * @param table5 generated lookup table.
   * @param table6 generated lookup table.
   * @param table7 generated lookup table.
   * @param table8 generated lookup table.
   * @param tableWithKey2 the key to be used during the final step of the
   *        algorithm.
   * @param table9 generated lookup table.
   * @param counterBlock the counter (usually named nonce).
   * @param plainText text to encrypt.
   * @return the encrypted message.
   */
  public static CryptoResult ctrTransform(byte majorVersion
                                         ,byte minorVersion
                                         ,AesKeySchedule keySchedule
                                         ,byte[][][][] table0
                                         ,byte[][][][] table1
                                         ,byte[][][][][] table2
                                         ,byte[][][][][] table3
                                         ,byte[][][][][][] table4
                                         ,byte[][][][][] table5
                                         ,byte[][][][][][] table6
                                         ,byte[][][][] table7
                                         ,byte[][][][][] table8
                                         ,AesKeySchedule tableWithKey2
                                         ,byte[][][][] table9
                                         ,byte[] counterBlock
                                         ,byte[] plainText) {
    byte[] toReturn;
    try {

      // The checks run in this order and the first one that fails decides the returned code.
      checkVersion(majorVersion, minorVersion);
      checkNotEmpty(plainText);
      checkBlockSize(counterBlock);
      checkTables(table0
                  ,table1
                  ,table2
                  ,table3
                  ,table4
                  ,table5
                  ,table6
                  ,table7
                  ,table8
                  ,table9);

      // Increments are made on a copy, so the caller's counterBlock array is left unchanged.
      byte[] nonce = new byte[counterBlock.length];
      System.arraycopy(counterBlock, 0, nonce, 0, nonce.length);

      byte[] temp = new byte[counterBlock.length];

      // The block count is rounded up; for example, 20 bytes gives 1 full block plus 1 partial
      // block, and the second block uses only 4 keystream bytes.
      int numberOfBlcoks = plainText.length / 16;
      int remainder = plainText.length % 16;
      if(remainder != 0) {
        numberOfBlcoks += 1;
      }

      // The output has the same length as the input and no padding is added.
      toReturn = new byte[plainText.length];
      // Running index into plainText and toReturn that carries across blocks.
      int counthelper = 0;
      for(int k=0;k<numberOfBlcoks;k++) {
        byte[] block = encryptBlock(
                                            keySchedule
                                           ,tableWithKey2
                                           ,table0
                                           ,table1
                                           ,table2
                                           ,table3
                                           ,table4
                                           ,table5
                                           ,table6
                                           ,table7
                                           ,table8
                                           ,table9
                                           ,nonce
        );
        System.arraycopy(block, 0, temp, 0, block.length);
        // XORs keystream bytes into the output until the input runs out; the unused keystream
        // bytes of a final partial block are discarded.
        for(int i=0;i<16;i++) {
          if(counthelper < plainText.length) {
            toReturn[counthelper] = (byte) (temp[i] ^ plainText[counthelper]);
            counthelper++;
          } else {
            break;
          }
        }
        // Adds one to the counter as a 16-byte big-endian number. The carry starts at 1 on the
        // last byte and moves toward byte 0. For example, ...0x00 0xFF becomes ...0x01 0x00. If
        // every byte is 0xFF, the counter wraps to all zeros because the final carry is dropped.
        boolean carry = true;
        for(int i=nonce.length-1;i>=0;i--) {
          int mangle = (nonce[i] & 0xff) + (carry ? 1 : 0);
          carry = (mangle > 0xff);
          nonce[i] = (byte)mangle;
        }
      }
      
      // Code 0 marks success. A CryptoException returns its own code, and any other exception
      // returns -4299.
      return new CryptoResult(0, toReturn);
    } catch (CryptoException e) {
      return new CryptoResult(e.getCode());
    } catch (Exception e) {
      return new CryptoResult(-4299);
    }
  }

  /**
   * Use the library's lookup tables.
   * 
   * @param counterBlock the counter (usually named nonce).
   * @param plainText text to transform.
   * @return the result of the AES-CTR transform.
   */
  public static CryptoResult decryptWithTables(byte[] counterBlock, byte[] plainText){
    // Gathers the two key schedules and ten tables from a new LookupTables and runs ctrTransform
    // with them. Because CTR only XORs a keystream, the same call both encrypts and decrypts for a
    // given counter.
    try {
    	AesKeySchedule keySchedule = null;
    	byte[][][][] table0 = null;
    	byte[][][][] table1 = null;
    	byte[][][][][] table2 = null;
    	byte[][][][][] table3 = null;
    	byte[][][][][][] table4 = null;
    	byte[][][][][] table5 = null;
    	byte[][][][][][] table6 = null;
    	byte[][][][] table7 = null;
    	byte[][][][][] table8 = null;
    	byte[][][][] table9 = null;
    	AesKeySchedule tableWithKey2 = null;
    	
    	LookupTables lookup = new LookupTables();
    	// Holding the class-level lock makes the getter calls from different threads run one at a
    	// time; the transform itself runs outside the lock.
    	synchronized (AesCtrCipher.class) {
    		// The pairing of getters with table positions does not follow the getter names.
    		// Changing it changes which table each step of encryptBlock reads.
    		keySchedule = lookup.getKeySchedule();
        	table0 = lookup.getMatrix();
        	table1 = lookup.getTables();
        	table2 = lookup.getTable2();
          	table3 = lookup.getTable4();
          	table4 = lookup.getTable5();
          	table5 = lookup.getTable6();
          	table6 = lookup.getAuxTable();
  	    	table7 = lookup.getTable3();
  	    	table8 = lookup.getPrimaryTable();
  	    	tableWithKey2 = lookup.getTable();
  	    	table9 = lookup.getSecondaryTable();
    	}
    	
    	// These match the only pair checkVersion accepts.
    	byte majorVersion = 3;
    	byte minorVersion = 4;
    	
    	return ctrTransform(majorVersion, minorVersion
              							, keySchedule
              							, table0
              							, table1
              							, table2
              							, table3
              							, table4
              							, table5
              							, table6
              							, table7
              							, table8
              							, tableWithKey2
              							, table9
              							, counterBlock
              							, plainText);
    } catch (Exception e) {
      return new CryptoResult(-4299);
    }
  }

  /**
   * @see #decryptWithTables(byte[],byte[])
   * @param counterBlock the counter (usually named nonce).
   * @param plainText text to transform.
   * @return the result of the AES-CTR transform.
   */
  public static CryptoResult decrypt(byte[] counterBlock, byte[] plainText){
    // Delegates unchanged, so decrypt behaves exactly like decryptWithTables.
    return decryptWithTables(counterBlock, plainText);
  }

}
