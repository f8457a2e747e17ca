package scan;

/**
 * Numbers the architectures of a run and holds the pool of their results.
 */
public class ArchTradespaceExplorer
{
    private static final ArchTradespaceExplorer instance = new ArchTradespaceExplorer();

    public ResourcePool resource = new ResourcePool();

    private int arch_count = 0;

    public static ArchTradespaceExplorer getInstance()
    {
        return instance;
    }

    public void initialize()
    {
        arch_count = 0;
    }

    public int incArchCount()
    {
        return ++arch_count;
    }
}
