/*
 * Builds and reads binary messages: a 4-byte header with a 2-byte big-endian type and a 2-byte
 * total length that includes the header, then fields of 2-byte tag, 2-byte length and value.
 * writeHeader must run first, since writeStringField appends at the length stored in bytes 2 and
 * 3.
 */
package com.elvalio.itelmobiledialer.recharge.authorizeNet;

public final class PacketCodec {
  public static int TAG_100 = 100;
  public static int TAG_101 = 101;
  public static int TAG_102 = 102;
  public static int TAG_103 = 103;
  public static int TAG_104 = 104;
  public static int TAG_105 = 105;
  public static int TAG_106 = 106;
  public static int TAG_108 = 108;
  public static int TAG_109 = 109;
  public static int TAG_110 = 110;
  public static int TAG_111 = 111;
  public static int TAG_112 = 112;
  public static int TAG_113 = 113;
  public static int TAG_114 = 114;
  public static int TAG_115 = 115;
  public static int TAG_116 = 116;
  public static int TAG_117 = 117;
  public static int TAG_118 = 118;
  public static int TAG_119 = 119;
  public static int TAG_120 = 120;
  public static int TAG_121 = 121;
  public static int TAG_122 = 122;
  public static int TAG_123 = 123;
  public static int TAG_124 = 124;
  public static int TAG_125 = 125;
  public static int FIELD_VERSION = 1;
  public static boolean enabled;
  public static long lastPacketTime;
  public static int counter;

  // writes the message type and an initial total length of 4 (header only)
  public static int writeHeader(byte[] bytes, int messageType) {
    bytes[0] = (byte) (messageType >> 8 & 0xFF);
    bytes[1] = (byte) (messageType & 0xFF);
    bytes[2] = 0;
    bytes[3] = 4;
    return 4;
  }

  /**
   * Masking with 0xFF stops sign extension: bytes 0x01 and 0xFF give 511.
   */
  public static int readUnsignedShort(byte[] bytes, int position) {
    return ((bytes[position] & 0xFF) << 8) | (bytes[(position + 1)] & 0xFF);
  }

  // appends a tag/length/value field and updates the total length in the header
  public static int writeStringField(int tag, String value, byte[] bytes) {
    // After writeHeader(b, 269) writes 01 0D 00 04, writeStringField(1552, "USD", b) puts 06 10 00
    // 03 'U' 'S' 'D' at offset 4 and returns the new total of 11.
    int offset = readUnsignedShort(bytes, 2);
    int length = value.length();
    bytes[(offset++)] = (byte) (tag >> 8 & 0xFF);
    bytes[(offset++)] = (byte) (tag & 0xFF);
    bytes[(offset++)] = (byte) (length >> 8 & 0xFF);
    bytes[(offset++)] = (byte) (length & 0xFF);
    for (int i = 0; i < length; i++) {
      // Each char keeps only its low 8 bits; a null value throws, and so does writing past the
      // array end.
      bytes[(offset++)] = (byte) value.charAt(i);
    }
    bytes[2] = (byte) (offset >> 8 & 0xFF);
    bytes[3] = (byte) (offset & 0xFF);
    return offset;
  }
}
