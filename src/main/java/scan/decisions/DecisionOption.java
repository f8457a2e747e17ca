package scan.decisions;

/**
 * A value that a decision may take, with its distance to an architecture's current value.
 * Options sort nearest first.
 */
public class DecisionOption implements Comparable<DecisionOption>
{
    private final Object value;
    private Double distance = 0.0;

    public DecisionOption(Object value)
    {
        this.value = value;
    }

    public Object getValue()
    {
        return value;
    }

    public Double getDistance()
    {
        return distance;
    }

    public void setDistance(Double distance)
    {
        this.distance = distance;
    }

    public int compareTo(DecisionOption other)
    {
        return distance.compareTo(other.distance);
    }
}
