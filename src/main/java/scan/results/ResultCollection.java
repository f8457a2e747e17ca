package scan.results;

import java.util.ArrayList;
import java.util.List;

import scan.elements.Architecture;

/**
 * The architectures of one evaluated population, each with its result.
 */
public class ResultCollection
{
    private final List<Architecture> archs;
    private final List<Result> results = new ArrayList<Result>();

    public ResultCollection(List<Architecture> archs)
    {
        // The list is copied, and each result is read now, so every architecture must already have
        // been evaluated; otherwise its entry is null.
        this.archs = new ArrayList<Architecture>(archs);
        for (Architecture arch : archs)
            results.add(arch.result);
    }

    public List<Architecture> getArchitectures()
    {
        return archs;
    }

    public List<Result> getResults()
    {
        return results;
    }
}
