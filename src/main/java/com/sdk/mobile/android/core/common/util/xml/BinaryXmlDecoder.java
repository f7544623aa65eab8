package com.sdk.mobile.android.core.common.util.xml;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class BinaryXmlDecoder {
    public static final BinaryXmlDecoder instance = new BinaryXmlDecoder();

    private BinaryXmlDecoder() { }

    public String decodeBinaryXml(byte[] data){
        int chunkType, nameIndex, attributeCount, attributeNameIndex, attributeValueIndex, attributeResourceID;
        String attributeText, elementText;

        Intrinsics.checkParameterIsNotNull(data, "data");

        StringBuilder output = new StringBuilder();

        int stringsCount = readLittleEndianInt(data, 16); //string count is always at 16
        int stringsStart = stringsCount * 4 + 36; //string offsets table starts at 36, string data follows it

        int pos = readLittleEndianInt(data, 12);
        for (int scan = pos; scan < data.length - 4; scan += 4) { //search for the first XML_START_TAG; pos stays unchanged if there is none
            if(readLittleEndianInt(data, scan) == 1048834){//if is opening tag
                pos = scan;
                break;
            }
        }

        while (pos < data.length) { //parse elements types
            chunkType = readLittleEndianInt(data, pos);
            nameIndex = readLittleEndianInt(data, pos + 20);
            switch (chunkType) {
                case 1048834://if opening tag
                    attributeCount = readLittleEndianInt(data, pos + 28) & 0xFFFF;
                    pos += 36;
                    elementText = readStringPoolEntry(data, 36, stringsStart, nameIndex);
                    StringBuffer localTag = new StringBuffer();
                    String localTagString;
                    for(int i=0;i<attributeCount;i++) {
                        attributeNameIndex = readLittleEndianInt(data, pos + 4);
                        attributeValueIndex = readLittleEndianInt(data, pos + 8);
                        attributeResourceID = readLittleEndianInt(data, pos + 16);
                        pos = pos + 20;//each attribute takes 20 bytes
                        attributeText = readStringPoolEntry(data, 36, stringsStart, attributeNameIndex);
                        if (attributeValueIndex != -1)//-1 means there is no data in valueString
                        {
                            attributeText = attributeText + "=\"" + readStringPoolEntry(data, 36, stringsStart, attributeValueIndex) + "\"";
                        } else {
                            attributeText = attributeText + "=\"resourceID 0x" + Integer.toHexString(attributeResourceID) + "\"";
                        }
                        localTag.append(" " + attributeText);
                    }
                    localTagString = '<' + elementText + localTag + '>';
                    output.append(localTagString);
                    break;
                case 1048835://closing tag
                    pos += 24;
                    elementText = readStringPoolEntry(data, 36, stringsStart, nameIndex);
                    localTagString = "</" + elementText + ">";
                    output.append(localTagString);
                    break;
                default:
                    pos = data.length;//any other chunk ends parsing
                    break;
            }
        }
        return output.toString();
    }

    private String readStringPoolEntry(byte[] data, int offsetsStart, int stringsStart, int stringIndex){
        if(stringIndex<0) return null;
        int stringPos = stringsStart + readLittleEndianInt(data, stringIndex * 4 + offsetsStart);
        byte length_part1 = data[stringPos + 1];
        byte length_part2 = data[stringPos];

        int temp_part1 = length_part1 << 8;
        int temp_part2 = length_part2 & 0xFF;

        temp_part1 = temp_part1 & 0xff00;
        int length = temp_part1 | temp_part2;//string length in UTF-16 units; only the low byte of each unit is kept

        byte[] textBuf = new byte[length];
        for (int i = 0; i < length; i++) {
            textBuf[i] = data[stringPos + 2 + i * 2];//stringPos+2 skips the two length bytes
        }
        String text = new String(textBuf, Charsets.UTF_8);
        return text;
    }

    private int readLittleEndianInt(byte[] data, int pos) {
        int v4 = (data[pos + 3] << 24) & 0xFF000000;
        int v3 = (data[pos + 2] << 16) & 0xFF0000;
        int v2 = (data[pos + 1] << 8) & 0xff00;
        int v1 = data[pos] & 0xff;
        return v1 | v2 | v3 | v4;
    }
}
