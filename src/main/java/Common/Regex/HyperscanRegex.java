package Common.Regex;

import Common.Helper;

import java.nio.ByteBuffer;

// Patterns compiled by Hyperscan (libhs) in stream mode: consecutive scans are one stream, Reset ends it
public class HyperscanRegex implements AutoCloseable {
    static {
        Helper.LoadNativeLibrary("Hyperscan");
    }

    private final String[] __Patterns;
    private final HyperscanCallback[] __Callbacks;
    private final HyperscanExpressionExtensions[] __Extensions;
    private final int[] __Flags;
    private long __Handle;

    private HyperscanRegex(String[] patterns, HyperscanCallback[] callbacks, HyperscanExpressionExtensions[] extensions, int[] flags) {
        __Patterns = patterns;
        __Callbacks = callbacks;
        __Extensions = extensions;
        __Flags = flags;
    }

    public static HyperscanRegex Create(String[] patterns, HyperscanCallback[] callbacks, HyperscanExpressionExtensions[] extensions, int[] flags) {
        if (patterns.length != callbacks.length || patterns.length != extensions.length || patterns.length != flags.length) {
            throw new IllegalArgumentException("Patterns, callbacks, extensions and flags differ in count");
        }
        return new HyperscanRegex(patterns, callbacks, extensions, flags);
    }

    public void Compile() throws HyperscanException {
        long[] extensions = new long[__Extensions.length * 5];
        for (int i = 0; i < __Extensions.length; ++i) {
            System.arraycopy(__Extensions[i].ToArray(), 0, extensions, i * 5, 5);
        }
        __Handle = NativeCompile(__Patterns, __Flags, extensions);
    }

    // Scans data from its position to its limit as the next part of the stream
    public void Scan(ByteBuffer data) throws HyperscanException {
        if (!data.isDirect()) {
            data = ByteBuffer.allocateDirect(data.remaining()).put(data.duplicate()).flip();
        }
        NativeScan(GetHandle(), data, data.position(), data.remaining());
    }

    // Ends the stream (reporting the matches that end with it); the next scan starts at offset 0
    public void Reset() throws HyperscanException {
        NativeReset(GetHandle());
    }

    private long GetHandle() throws HyperscanException {
        if (__Handle == 0) {
            throw new HyperscanException("Not compiled");
        }
        return __Handle;
    }

    // Called by the native scan
    private boolean OnEvent(int id, long from, long to) {
        return __Callbacks[id].OnMatch(from, to);
    }

    @Override
    public void close() {
        if (__Handle != 0) {
            NativeClose(__Handle);
            __Handle = 0;
        }
    }

    private static native long NativeCompile(String[] patterns, int[] flags, long[] extensions) throws HyperscanException;

    private native void NativeScan(long handle, ByteBuffer data, int offset, int length) throws HyperscanException;

    private native void NativeReset(long handle) throws HyperscanException;

    private static native void NativeClose(long handle);
}
