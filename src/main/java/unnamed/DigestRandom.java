/*
 * Produces a deterministic byte stream from a Digest. seed hashes the seed and the current key
 * into a new key; each refill hashes the block counter, the previous keystream block and the key
 * into the next keystream block, and the key is rehashed with its own counter every rekeyInterval
 * blocks. fill serves bytes from fresh blocks, so bytes left over from a previous call are
 * discarded.
 */
package unnamed;

public final class DigestRandom {
 private static long rekeyInterval = 10;
 private long blockCounter;
 private long rekeyCounter;
 private Digest sink;
 private byte[] keystream;
 private byte[] key;
 public DigestRandom(Digest sink) {
  this.sink = sink;
  this.key = new byte[sink.getDigestLength()];
  this.rekeyCounter = 1;
  this.keystream = new byte[sink.getDigestLength()];
  this.blockCounter = 1;
 }
 public final void seed(long seed) {
  synchronized (this) {
   writeLong(seed);
   absorb(key);
   absorbBlock(key);
  }
 }
 /**
  * Even a zero-length dest advances the state by one block, since refill runs before the loop.
  */
 public final void fill(byte[] dest) {
  int length = dest.length;
  int j = 0;
  synchronized (this) {
   int index = 0;
   refill();
   length += j;
   while (j != length) {
    if (index == keystream.length) {
     refill();
     index = 0;
    }
    dest[j++] = keystream[index++];
   }
  }
 }
 private void refill() {
  writeLong(blockCounter++);
  absorb(keystream);
  absorb(key);
  absorbBlock(keystream);
  // blockCounter starts at 1 and is incremented before this test, so the first rekey comes on the
  // ninth refill, when it reaches 10, then on every tenth after that.
  if (blockCounter % rekeyInterval == 0) {
   absorb(key);
   writeLong(rekeyCounter++);
   absorbBlock(key);
  }
 }
 /**
  * Writes the eight bytes lowest first.
  */
 private void writeLong(long v) {
  int i = 0;
  while (i != 8) {
   sink.update((byte) v);
   v >>>= 8;
   i++;
  }
 }
 private void absorb(byte[] chunk) {
  sink.update(chunk, 0, chunk.length);
 }
 private void absorbBlock(byte[] block) {
  sink.doFinal(block, 0);
 }
}
