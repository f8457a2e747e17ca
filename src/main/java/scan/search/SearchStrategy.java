package scan.search;

import java.util.List;

import scan.ArchitectureEvaluator;
import scan.elements.Architecture;
import scan.results.ResultCollection;

/**
 * A search over the tradespace: it makes a first population and runs from it.
 */
public abstract class SearchStrategy
{
    protected SearchOptions search_options;
    protected ArchitectureEvaluator arch_eval;

    public SearchStrategy(SearchOptions search_options)
    {
        this.search_options = search_options;
        this.arch_eval = ArchitectureEvaluator.getInstance();
    }

    public abstract List<Architecture> generatePopulation() throws Exception;

    public abstract ResultCollection run(List<Architecture> population) throws Exception;
}
