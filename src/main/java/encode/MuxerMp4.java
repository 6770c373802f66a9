/*
 * Exposes one native muxer call taking string arguments; a failed library load is printed, not
 * thrown.
 */
package encode;

public class MuxerMp4 {
  static {
    try {
      System.loadLibrary("encode");
    } catch (UnsatisfiedLinkError ule) {
      System.out.println("loadLibrary(encode)," + ule.getMessage());
    }
  }

  public static native int muxer(String[] args);
}
