package unnamed;

/**
 * A stack of ints (Compose IntStack): slots holds them, tos is how many there are.
 */
public final class IntStack {
    public int[] slots = new int[10];
    public int tos;
}
