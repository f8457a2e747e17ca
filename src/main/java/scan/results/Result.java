/*
 * Holds the two objectives of an architecture. Both are fixed at construction, so one cached
 * instance serves every architecture with the same key.
 */
package scan.results;

import java.io.Serializable;

/**
 * The benefit and lifecycle cost of an architecture.
 */
public class Result implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final double benefit;
    private final double cost;

    public Result(double benefit, double cost)
    {
        this.benefit = benefit;
        this.cost = cost;
    }

    public double getBenefit()
    {
        return benefit;
    }

    public double getCost()
    {
        return cost;
    }
}
