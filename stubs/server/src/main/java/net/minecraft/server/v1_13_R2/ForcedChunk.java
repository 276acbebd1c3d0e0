// Stand-in for Minecraft 1.13.2 (net.minecraft.server.v1_13_R2): compile-only, not reached on the 1.12.2 stand-in.
package net.minecraft.server.v1_13_R2;

import java.util.stream.LongStream;

public class ForcedChunk {
    public ForcedChunk(String id) {
    }

    /** The forced chunks' packed coordinates. */
    public LongStream a() {
        return LongStream.empty();
    }
}
