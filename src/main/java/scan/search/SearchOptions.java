package scan.search;

import jess.Fact;

import scan.elements.Element;

/**
 * The SEARCH-OPTIONS fact of the scenario file; initialize reads its values.
 */
public abstract class SearchOptions extends Element
{
    private static final long serialVersionUID = 1L;

    private int population_size;

    public SearchOptions(Fact fact)
    {
        super(fact);
    }

    public void initialize()
    {
        population_size = ((Number) getVariable("population-size")).intValue();
    }

    public int getPopulationSize()
    {
        return population_size;
    }
}
