/*
 * Holds NSGA-II's settings. They are read from the fact only when initialize runs, so they stay
 * zero or null until then.
 */
package scan.search;

import jess.Fact;

/**
 * NSGA-II's options: max-iterations, mutation-rate, and initial-population (pseudo-random, or
 * random for any other value).
 */
public class NSGAIIOptions extends SearchOptions
{
    private static final long serialVersionUID = 1L;

    private int max_iterations;
    private double mutation_rate;
    private String initial_population;

    public NSGAIIOptions(Fact fact)
    {
        super(fact);
    }

    @Override
    public void initialize()
    {
        super.initialize();
        // A missing slot throws here.
        max_iterations = ((Number) getVariable("max-iterations")).intValue();
        mutation_rate = ((Number) getVariable("mutation-rate")).doubleValue();
        // A missing slot reads as "nil".
        initial_population = getVariableAsString("initial-population");
    }

    public boolean checkTerminationCriteria(int nits)
    {
        // The search stops once nits reaches the maximum: with max-iterations 3, the check passes
        // at nits 3.
        return nits >= max_iterations;
    }

    public double getMutation_rate()
    {
        return mutation_rate;
    }

    public String getInitialPopulation()
    {
        return initial_population;
    }
}
