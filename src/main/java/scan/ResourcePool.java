package scan;

import java.util.HashMap;

import scan.results.Result;

/**
 * The results already computed, by the architecture's decision string and its payload allocation
 * (which the cost reads too), so that an architecture met twice is evaluated once.
 */
public class ResourcePool extends HashMap<String,Result>
{
    private static final long serialVersionUID = 1L;

    public void reset()
    {
        clear();
    }
}
