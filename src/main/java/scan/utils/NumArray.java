package scan.utils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A list of numbers, such as the payload mask of each orbital slot.
 */
public class NumArray extends ArrayList<Number>
{
    private static final long serialVersionUID = 1L;

    public NumArray()
    {
        super();
    }

    public NumArray(Collection<? extends Number> values)
    {
        super(values);
    }

    public NumArray(Number value)
    {
        super();
        add(value);
    }

    /**
     * The whole-number sum, as an Integer.
     */
    public Number sum()
    {
        int sum = 0;
        for (Number n : this)
            sum += n.intValue();
        return sum;
    }
}
