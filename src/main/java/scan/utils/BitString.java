package scan.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * A string of bits, bit 0 first: bit i of the string is bit i of the number it stands for.
 */
public class BitString
{
    private final List<Boolean> bits = new ArrayList<Boolean>();

    public BitString()
    {
    }

    public BitString(int value, int nbits)
    {
        for (int i = 0; i < nbits; i++)
            addBit(((value >> i) & 1) == 1);
    }

    public int length()
    {
        return bits.size();
    }

    public boolean getBit(int i)
    {
        return bits.get(i);
    }

    /**
     * Appends a bit after the last one.
     */
    public void addBit(boolean bit)
    {
        bits.add(bit);
    }

    public void flipbit(int i)
    {
        bits.set(i, !bits.get(i));
    }

    public int toDec()
    {
        int value = 0;
        for (int i = 0; i < bits.size(); i++)
            if (bits.get(i))
                value |= 1 << i;
        return value;
    }

    /**
     * As long as the longer of the two; the shorter one counts as 0 past its end.
     */
    public BitString xor(BitString other)
    {
        BitString result = new BitString();
        for (int i = 0; i < Math.max(length(), other.length()); i++)
            result.addBit((i < length() && getBit(i)) != (i < other.length() && other.getBit(i)));
        return result;
    }

    public int sumBits()
    {
        int sum = 0;
        for (boolean bit : bits)
            if (bit)
                sum++;
        return sum;
    }

    /**
     * The items whose bit is set, item i with bit i.
     */
    public <T> List<T> filter(List<T> items)
    {
        List<T> result = new ArrayList<T>();
        for (int i = 0; i < items.size() && i < length(); i++)
            if (getBit(i))
                result.add(items.get(i));
        return result;
    }
}
