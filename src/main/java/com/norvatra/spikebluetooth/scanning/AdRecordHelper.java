/*
 * Scans raw Bluetooth LE advertisement bytes for 128-bit service UUIDs and tests them against
 * three fixed UUID strings. parseAdForUuids walks the length-type-data records and collects UUIDs,
 * and each adRecordIsFrom method compares that list without regard to case.
 */
package com.norvatra.spikebluetooth.scanning;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class AdRecordHelper {

  /**
   * Advertising data type codes from the Bluetooth assigned numbers: incomplete and complete lists
   * of 16-bit and 128-bit service UUIDs.
   */
  private static final int AD_TYPE_UUID_16BIT = 0x02;
  private static final int AD_TYPE_UUID_16BIT_LIST = 0x03;
  private static final int AD_TYPE_UUID_128BIT = 0x06;
  private static final int AD_TYPE_UUID_128BIT_LIST = 0x07;

  private AdRecordHelper() { } // utility class

  public static boolean adRecordIsFromPopeye(byte[] adData) {
    for (UUID uuid : parseAdForUuids(adData)) {
      if ("45500000-4442-5364-744C-535047656B69".equalsIgnoreCase(uuid.toString())) {
        return true;
      }
    }
    return false;
  }

  public static boolean adRecordIsFromKahu(byte[] adData) {
    for (UUID uuid : parseAdForUuids(adData)) {
      if ("75680000-614B-2E64-744C-535047656B69".equalsIgnoreCase(uuid.toString())) {
        return true;
      }
    }
    return false;
  }

  public static boolean adRecordIsFromSpike(byte[] adData) {
    for (UUID uuid : parseAdForUuids(adData)) {
      if ("38EC78D6-0000-4C20-A219-0FC9BAFC1AFF".equalsIgnoreCase(uuid.toString())) {
        return true;
      }
    }
    return false;
  }

  public static List<UUID> parseAdForUuids(byte[] adData) {
    List<UUID> uuids = new ArrayList<>();
    ByteBuffer buffer = ByteBuffer.wrap(adData).order(ByteOrder.LITTLE_ENDIAN);

    // A record needs at least a length byte, a type byte and some data, so fewer than three
    // remaining bytes ends the walk.
    while (buffer.remaining() > 2) {
      int length = buffer.get() & 0xFF;

      if (length == 0) break;

      // The length counts the type byte plus the data, so a record longer than what is left is cut
      // off and parsing stops.
      if (length > buffer.remaining()) break;

      byte type = buffer.get();

      switch (type) {
        // 16-bit UUID records are skipped; UUIDs in later records are still collected.
        case AD_TYPE_UUID_16BIT: {
          // The type byte has already been read, so only length - 1 data bytes are skipped.
          buffer.position(buffer.position() + length - 1);
          break;
        }
        case AD_TYPE_UUID_16BIT_LIST: {
          buffer.position(buffer.position() + length - 1);
          break;
        }
        case AD_TYPE_UUID_128BIT:
        case AD_TYPE_UUID_128BIT_LIST: {
          // Each 16-byte block is read little-endian, low half first; a record with length byte 17
          // and type 0x07 yields exactly one UUID.
          while (length >= 16 && buffer.remaining() >= 16) {
            long lsb = buffer.getLong();
            long msb = buffer.getLong();

            uuids.add(new UUID(msb, lsb));

            length -= 16;
          }
          break;
        }
        default: {
          buffer.position(buffer.position() + length - 1);
          break;
        }
      }
    }

    return uuids;
  }
}
