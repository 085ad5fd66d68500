package jalrarix.sdk4.libbasebinder;

public final class HexUtils
{
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();


  /**
   * Two uppercase digits per byte, high nibble first: {0x0A, (byte) 0xFF} gives "0AFF", and an
   * empty array gives "".
   */
  public static String toHexString(byte[] bytes) {
    char[] chars = new char[bytes.length * 2];
    int i = 0;
    int index = 0;
    while (index < bytes.length) {
      int value = bytes[index];
      int k = i + 1;
      chars[i] = HEX_DIGITS[value >> 4 & 0xF];
      i = k + 1;
      chars[k] = HEX_DIGITS[value & 0xF];
      index++;
    }
    return new String(chars);
  }

  /**
   * The first len bytes, in the same form as toHexString(bytes).
   */
  public static String toHexString(byte[] bytes, int len) {
    return toHexString(java.util.Arrays.copyOf(bytes, len));
  }

  /**
   * Two hex digits of either case per byte: "0aFF" gives {0x0A, (byte) 0xFF}.
   */
  public static byte[] hexToBytes(String hex) {
    byte[] bytes = new byte[hex.length() / 2];
    for (int i = 0; i < bytes.length; i++) {
      bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
    }
    return bytes;
  }
}
