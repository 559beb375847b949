// Stand-in for Brigadier's ImmutableStringReader: read-only view of a StringReader.
package com.mojang.brigadier;

public interface ImmutableStringReader {
    String getString();

    int getCursor();

    String getRemaining();

    int getRemainingLength();

    boolean canRead();

    boolean canRead(int length);

    char peek();

    char peek(int offset);
}
