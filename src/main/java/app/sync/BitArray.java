/*
 * Keeps a growable set of bits packed 64 to a long: set marks a non-negative index, get tests one
 * and reads indexes past the used words as clear, and hashCode mixes only the words in use.
 */
package app.sync;

public final class BitArray {
  private transient int wordCount = 0;
  private long[] words = new long[0x4];

  /**
   * Grows the array to the larger of double its length or wordIndex + 1; e.g. index 300 is word 4,
   * so an array of four words becomes eight.
   */
  private void ensureCapacity(int wordIndex) {
    if (wordCount < wordIndex + 1) {
      if (words.length < wordIndex + 1) {
        long[] newWords = new long[Math.max(words.length * 2, wordIndex + 1)];
        System.arraycopy(words, 0, newWords, 0, words.length);
        for (int i = words.length; i < newWords.length; i++) {
          newWords[i] = 0;
        }
        words = newWords;
      }
      wordCount = wordIndex + 1;
    }
  }

  public final void set(int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("bitIndex < 0: " + index);
    }
    // The long shift uses only the index's low six bits, so index 70 is bit 6 of word 1.
    int wordIndex = index >> 6;
    ensureCapacity(wordIndex);
    // bits are packed in 64-bit words
    words[wordIndex] = words[wordIndex] | 1L << index;
  }

  public final boolean get(int index) {
    if (index < 0) {
      throw new IndexOutOfBoundsException("bitIndex < 0: " + index);
    }
    int wordIndex = index >> 6;
    return (wordIndex < wordCount) && (words[wordIndex] & 1L << index) != 0;
  }

  @Override
  public final int hashCode() {
    long h = 1234;
    for (int i = wordCount; --i >= 0; ) {
      h ^= words[i] * (i + 1);
    }
    return (int) ((h >> 32) ^ h);
  }
}
